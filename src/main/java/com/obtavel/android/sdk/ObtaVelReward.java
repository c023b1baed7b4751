package com.obtavel.android.sdk;

/**
 * The reward that a rewardable ad grants, handed to
 * {@link ObtaVelRewardableListener#onRewardableRewardUser(ObtaVelRewardable, ObtaVelReward)}.
 */
public final class ObtaVelReward {

    /**
     * Both values stay as the creative sent them, e.g. type "life", amount "1"; nothing is parsed.
     */
    private final String type;
    private final String amount;

    public ObtaVelReward(final String type, final String amount) {
        this.type = type;
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    public String getAmount() {
        return amount;
    }

}
