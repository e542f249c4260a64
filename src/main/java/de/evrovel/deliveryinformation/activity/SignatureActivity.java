package de.evrovel.deliveryinformation.activity;

import android.content.Intent;
import android.os.Bundle;

import de.evrovel.deliveryinformation.BaseActivity;
import de.evrovel.deliveryinformation.R;
import de.evrovel.deliveryinformation.fragment.signature.SignatureFragment;

/**
 * Hosts the SignatureFragment for the order under ORDER_INSTANCE and returns the saved signature
 * under SIGNATURE_PATH.
 */
public class SignatureActivity extends BaseActivity implements SignatureFragment.OrderStateSelectionFragmentListener {

    private String mSignaturePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);

        // The fragment reads its arguments, the listener and the order when its view is created
        Bundle arguments = new Bundle();
        arguments.putBoolean("OPTIONAL_SIGNATURE", getIntent().getBooleanExtra("OPTIONAL_SIGNATURE", false));

        // A fragment restored by the system keeps its arguments but neither listener nor order
        SignatureFragment signatureFragment = (SignatureFragment) getSupportFragmentManager().findFragmentById(R.id.activity_signature_fragment);
        if (signatureFragment == null) {
            signatureFragment = new SignatureFragment();
            signatureFragment.setArguments(arguments);
            replaceFragment(signatureFragment);
        }
        signatureFragment.setListener(this);
        signatureFragment.setupOrder(getIntent().getLongExtra("ORDER_INSTANCE", -1));
    }

    @Override
    public int getFragmentResId() {
        return R.id.activity_signature_fragment;
    }

    // OrderStateSelectionFragmentListener (overrides Activity.finishActivity(int requestCode))
    @Override
    public void finishActivity(int returnCode) {
        Intent data = new Intent();
        if (mSignaturePath != null) {
            data.putExtra("SIGNATURE_PATH", mSignaturePath);
        }
        setResult(returnCode, data);
        finish();
    }

    @Override
    public void saveSignatureAtPath(String path) {
        mSignaturePath = path;
    }
}
