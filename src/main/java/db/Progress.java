package db;

public interface Progress {
  /**
   * Bring the progress dialog to front.
   */
  void activate();
  /**
   * Starts a named phase of the given number of steps. setNote then reports within that phase.
   */
  void startPhase(String name, int steps);
  void setNote(String note);
  void done();
}
