/*
 * Stores a supplement with every Issue field plus a link to its parent issue.
 */
package de.mt.epaper.models;

/**
 * A supplement of an issue: the server lists it in the form of an issue, and parentEntity links it
 * to its issue.
 */
public class IssueSupplement extends Issue {

  Issue parentEntity;

  /**
   * Needed because declaring the key constructor removes Java's implicit no-argument constructor.
   */
  public IssueSupplement() {
  }

  public IssueSupplement(String issue) {
    this.issue = issue;
  }

  public void setParentEntity(Issue parentEntity) {
    this.parentEntity = parentEntity;
  }
}
