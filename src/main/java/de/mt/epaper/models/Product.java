/*
 * Declares an empty type with no fields or methods.
 */
package de.mt.epaper.models;

public class Product {
}
