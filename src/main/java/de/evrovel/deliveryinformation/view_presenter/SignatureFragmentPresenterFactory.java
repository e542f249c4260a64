/*
 * Picks the signature presenter. optional gives SignatureFragmentOptionalPresenter, otherwise the
 * mandatory SignatureFragmentPresenter, each built with the same view, listener and context.
 */
package de.evrovel.deliveryinformation.view_presenter;

import android.content.Context;

import de.evrovel.deliveryinformation.fragment.signature.SignatureFragment;

public final class SignatureFragmentPresenterFactory {

    /**
     * Private constructor, so the class only offers its static factory method.
     */
    private SignatureFragmentPresenterFactory() {
    }

    public static SignatureFragmentPresenter getPresenterForState(boolean optional, SignatureFragmentPresenter.View signatureFragmentView, SignatureFragment.OrderStateSelectionFragmentListener orderStateSelectionFragmentListener, Context context) {
        if (optional) {
           return new SignatureFragmentOptionalPresenter(
                   signatureFragmentView,
                   orderStateSelectionFragmentListener,
                   context
           );
        } else {
            return new SignatureFragmentPresenter(
                    signatureFragmentView,
                    orderStateSelectionFragmentListener,
                    context
            );
        }
    }
}
