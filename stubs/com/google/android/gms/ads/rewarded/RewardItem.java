// Stand-in for Google Mobile Ads (an ad service, not here): a reward.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    String getType();

    int getAmount();
}
