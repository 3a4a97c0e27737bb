package hob.tools;

/** An owner of schemes (a user or group), known by its member ID. */
public class Member {

  /** The member ID. */
  protected String mid = "";

  /**
   * The argument replaces the default, even when it is null.
   */
  public Member(String mid) { this.mid = mid; }

  public String getMID() { return mid; }
}
