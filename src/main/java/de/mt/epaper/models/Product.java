package de.mt.epaper.models;

/**
 * A product that ProductCallback hands on.
 */
public class Product {
}
