package hob.tools;

/** Told by a {@link Bundle} when its schemes have changed, so the listener re-reads them. */
public interface BundleListener {
  void onBundleChange();
}
