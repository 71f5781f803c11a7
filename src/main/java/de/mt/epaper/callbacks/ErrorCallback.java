package de.mt.epaper.callbacks;

import com.a.b.j;

/**
 * Implementations override a(...), which receives the failure passed as error.
 */
public interface ErrorCallback extends j.a_2 {
  
}
