// Stand-in for the ad SDK's initialization status (the ad service is not rebuilt here): no members.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
