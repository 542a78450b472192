package ValtaZa;

/**
 * Which entries are kept; an active filter takes part in a merge
 */
class Filter {
  private boolean active;

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }
}
