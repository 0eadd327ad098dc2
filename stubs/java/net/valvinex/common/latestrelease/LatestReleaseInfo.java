// Stand-in for the update-check SDK's LatestReleaseInfo: never made, as no release server answers.
package net.valvinex.common.latestrelease;

public class LatestReleaseInfo {
}
