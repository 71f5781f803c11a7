/*
 * Starts MainActivity against the sample data and waits until the first tab shows text and an
 * article is stored. It then prints the tabs with their badges, the drawer rows, the issue list
 * and the article list.
 */
package de.mt.epaper;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.widget.ListView;

import de.mt.epaper.activities.MainActivity;
import de.mt.epaper.models.Article;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: MainActivity against the stub server on stubs/data, printing what the screen holds.
 * Run with mvn -q test -Dtest=StartApp; it is not part of the test run.
 */
public class StartApp extends AppTest {

  @Override
  protected File serverData() {
    // The path is relative to the working directory, so the run has to start where stubs/data
    // resolves.
    return new File("stubs/data");
  }

  @Test
  public void start() throws Exception {
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    FragmentTabHost tabHost = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
    waitFor(() -> !texts(activity.findViewById(android.R.id.tabcontent)).isEmpty() && Article.count(Article.class) > 0);

    System.out.println("Tabs and badges: " + tabTexts(tabHost));
    System.out.println("Drawer: " + texts((ListView) activity.findViewById(R.id.drawer_list)));
    System.out.println("Tab 1, issues: " + texts(activity.findViewById(android.R.id.tabcontent)));
    // Index 2 is the third tab, the articles; idling lets the fragment transaction run before its
    // texts are read.
    tabHost.setCurrentTab(2);
    shadowOf(Looper.getMainLooper()).idle();
    System.out.println("Tab 3, articles: " + texts(activity.findViewById(android.R.id.tabcontent)));
  }
}
