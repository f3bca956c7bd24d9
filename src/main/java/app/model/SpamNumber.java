/*
 * Serializable bean with three independent fields: a number, a creation time and a startsWith
 * flag.
 */
package app.model;

import java.io.Serializable;

public class SpamNumber implements Serializable {
  private long creationTime;
  /**
   * Held as a long, so a leading zero or plus sign in a dialled string cannot be kept.
   */
  private long number;
  private boolean startsWith;

  public long getCreationTime() {
    return this.creationTime;
  }

  public long getNumber() {
    return this.number;
  }

  public boolean isStartsWith() {
    return this.startsWith;
  }

  public void setCreationTime(long creationTime) {
    this.creationTime = creationTime;
  }

  public void setNumber(long number) {
    this.number = number;
  }

  public void setStartsWith(boolean startsWith) {
    this.startsWith = startsWith;
  }
}
