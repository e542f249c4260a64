/*
 * Signature presenter for when signing is optional. setup enables the apply button at once,
 * labelled "submit without signature". Drawing and clearing only switch the label between that and
 * "submit". The button is never disabled, so the user can apply with or without a drawing.
 */
package de.evrovel.deliveryinformation.view_presenter;

import android.app.Activity;
import android.content.Context;

import androidx.core.content.ContextCompat;

import de.letsdev.framework.signature_framework.view.SigningView;
import de.evrovel.deliveryinformation.R;
import de.evrovel.deliveryinformation.fragment.signature.SignatureFragment;

public class SignatureFragmentOptionalPresenter extends SignatureFragmentPresenter {

    SignatureFragmentOptionalPresenter(SignatureFragmentPresenter.View signatureFragmentView, SignatureFragment.OrderStateSelectionFragmentListener orderStateSelectionFragmentListener, Context context) {
        super(signatureFragmentView, orderStateSelectionFragmentListener, context);
    }

    @Override
    public void onStartDrawing() {
        // Only the label changes; the enabled state set in setup stays as it is.
        mSignatureFragment.styleApplyButton(
                mContext.getString(R.string.submit),
                ContextCompat.getColor(mContext, R.color.colorAccent)
        );
    }

    @Override
    public void onClearView() {
        mSignatureFragment.styleApplyButton(
                mContext.getString(R.string.submit_without_signature),
                ContextCompat.getColor(mContext, R.color.colorAccent)
        );
    }

    @Override
    public void setup() {
        mSignatureFragment.enableApplyButton();
        mSignatureFragment.styleApplyButton(
                mContext.getString(R.string.submit_without_signature),
                ContextCompat.getColor(mContext, R.color.colorAccent)
        );
        mSignatureFragment.showSignatureAsOptional();
    }

    @Override
    public void applyButton(SigningView signingView) {
        // A drawn signature goes through the parent's save-and-report path. An empty pad closes
        // the activity with RESULT_OK without saving a file or reporting a path.
        if (!signingView.isEmpty()) {
            super.applyButton(signingView);
        } else {
            mListener.finishActivity(Activity.RESULT_OK);
        }
    }
}
