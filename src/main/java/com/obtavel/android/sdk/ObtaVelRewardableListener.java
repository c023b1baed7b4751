/*
 * Callback contract through which a rewardable ad reports load success or failure, show, shown,
 * reward granted and dismissal; each callback passes the rewardable itself, so one listener can
 * serve several ads.
 */
package com.obtavel.android.sdk;

public interface ObtaVelRewardableListener {

    public void onRewardableLoaded(final ObtaVelRewardable rewardable);

    public void onRewardableFailed(final ObtaVelRewardable rewardable);

    public void onRewardableShow(final ObtaVelRewardable rewardable);

    public void onRewardableShown(final ObtaVelRewardable rewardable);

    public void onRewardableRewardUser(final ObtaVelRewardable rewardable, final ObtaVelReward reward);

    public void onRewardableDismiss(final ObtaVelRewardable rewardable);

    public void onRewardableDismissed(final ObtaVelRewardable rewardable);

}
