/*
 * Creates a Preroll for a reward only when the reward has a preroll message or a rich-media
 * preroll script, and returns null otherwise.
 */
package com.zalvebex.ads;

import com.zalvebex.data.Reward;

public class PrerollFactory {


    private final MRaidInterstitialFactory mMraidInterstitialFactory;
    private final DialogFactory mDialogFactory;

    public PrerollFactory(MRaidInterstitialFactory mraidInterstitialFactory, DialogFactory dialogFactory) {
        mMraidInterstitialFactory = mraidInterstitialFactory;
        mDialogFactory = dialogFactory;
    }

    public Preroll create(Reward reward, String yesButtonTitle, String noButtonTitle) {


        Preroll preroll = null;
        RichMediaDialog.MraidConfig mraidConfig = null;
        if (reward != null && (reward.hasPreRollMessage() || reward.hasRichMediaPreroll())) {

            if (reward.hasRichMediaPreroll()) {
                mraidConfig = new RichMediaDialog.MraidConfig(reward.richMediaPrerollScript);
            }
            // The three-argument DialogConfig leaves continueText null, which makes
            // RichMediaDialog show the Yes/No offer dialog when there is no script. When a script
            // exists, display uses the interstitial and does not use this config.
            RichMediaDialog.DialogConfig dialogConfig = new RichMediaDialog.DialogConfig(yesButtonTitle, noButtonTitle, reward.preRollMessage);
            preroll = new Preroll(mraidConfig, dialogConfig, mMraidInterstitialFactory, mDialogFactory);

        }

        return preroll;
    }
}
