// Stand-in for the update-check SDK's LatestReleaseCallback.
package net.valvinex.common.latestrelease;

public interface LatestReleaseCallback {
  void onFetching();

  void onFetchFailure(Throwable error);

  void onFetchSuccess(LatestReleaseInfo info);
}
