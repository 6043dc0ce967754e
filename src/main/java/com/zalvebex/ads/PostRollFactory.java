/*
 * Creates a Postroll for a reward only when the reward has a postroll message or a rich-media
 * postroll script, and returns null otherwise, so callers must check the result.
 */
package com.zalvebex.ads;

import com.zalvebex.data.Reward;

public class PostRollFactory  {


    private final MRaidInterstitialFactory mMraidInterstitialFactory;
    private final DialogFactory mDialogFactory;

    public PostRollFactory(MRaidInterstitialFactory mraidInterstitialFactory, DialogFactory dialogFactory) {
        mMraidInterstitialFactory = mraidInterstitialFactory;
        mDialogFactory = dialogFactory;
    }

    public Postroll create(Reward reward, String continueButtonTitle) {

        Postroll postroll = null;
        RichMediaDialog.MraidConfig mraidConfig = null;
        // A rich-media script adds an MraidConfig, which makes display use the interstitial. The
        // dialog config is built in either case from the continue title and message; this
        // two-argument form selects the confirmation dialog.
        if (reward!= null && (reward.hasPostRollMessage() || reward.hasRichMediaPostroll())) {

            if (reward.hasRichMediaPostroll()) {
                mraidConfig = new RichMediaDialog.MraidConfig(reward.richMediaPostrollScript);
            }

            RichMediaDialog.DialogConfig dialogConfig = new RichMediaDialog.DialogConfig(continueButtonTitle, reward.postRollMessage);
            postroll = new Postroll(mraidConfig, dialogConfig, mMraidInterstitialFactory, mDialogFactory);
        }
        return postroll;
    }
}
