/*
 * Shows a dialog where the user types an address, sends it to FetchLocationService in an intent
 * that carries a ResultReceiver, and lists the Address objects that come back. Tapping a row
 * passes that address's coordinates to the host activity. The host must implement
 * AddressSearchListener: onAttach checks this, and onCreate then registers the same object as the
 * GoogleApiClient callbacks. onStart connects the client and takes over the search button so the
 * dialog stays open, and onStop disconnects it. Results arrive on the main thread through
 * AddressResultReceiver, which stores the list that item clicks index into.
 */
package com.brivono.provider;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;

public class AddressSearchDialogFragment extends DialogFragment{
    /**
     * Backs mListView; fillList adds rows in the same order as addressList, so a clicked row
     * position is also an index into addressList.
     */
    private ArrayAdapter mArrayAdapter = null;
    /**
     * Null until the first successful result, which the item click handler checks before indexing.
     */
    private ArrayList<Address> addressList = null;
    private AutoCompleteTextView autoCompleteTextView = null;
    private GoogleApiClient mGoogleApiClient = null;
    /**
     * Created in onCreateDialog; the search and result paths call clear on it directly, so they
     * rely on the dialog having been created first.
     */
    private ArrayList<String> mSuggestionList = null;
    private ListView mListView = null;
    private Activity mContext = null;
    private ResultReceiver mResultReceiver = null;
    /**
     * Text captured from the box when a search starts; fetchAddressButtonHandler checks it and
     * startIntentService sends it.
     */
    private String mAddress = null;
    private String TAG = AddressSearchDialogFragment.class.getName();
    private AddressSearchListener mListener = null;

    /**
     * Extending the GoogleApiClient callback interfaces lets the host activity also be registered
     * as the client's connection listeners.
     */
    public interface AddressSearchListener extends GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener {
        void setMarker(Double latitude, Double longitude);

        void enableSetLocationButton();
    }
    /**
     * Rethrows with the host's name in the message, so a host without the interface fails on
     * attach rather than at its first callback.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (AddressSearchListener) activity;
        } catch (ClassCastException e) {
            Logger.qaLog(Logger.ERROR, TAG, "AddressSearchListener has not been " +
                    "implemented.", e);
            throw new ClassCastException(activity.toString()
                    + "must implement AddressSearchListener");
        }
    }
    /**
     * onAttach has already run, so mListener is set before it is given to the builder; an existing
     * client is kept.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                    .addConnectionCallbacks(mListener)
                    .addOnConnectionFailedListener(mListener)
                    .addApi(LocationServices.API)
                    .build();
        }
        // The Handler binds to the thread running onCreate (the main thread), so onReceiveResult
        // can touch the adapter and show toasts.
        mResultReceiver = new AddressResultReceiver(new Handler());
        mArrayAdapter = new ArrayAdapter<String>(
                mContext,
                android.R.layout.simple_list_item_1
        );
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builderAddressSearch = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.search_address_dialog, null);
        // The positive listener is empty on purpose; onStart replaces the button's click handling.
        // The dialog cannot be cancelled by back or an outside tap, only by the negative button.
        builderAddressSearch.setView(view)
                .setPositiveButton(R.string.search, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).setTitle(R.string.enter_address).setCancelable(false);

        final AlertDialog dialog = builderAddressSearch.create();
        autoCompleteTextView = view.findViewById(R.id.edit_text_search);
        mListView = view.findViewById(R.id.list_view);
        mListView.setAdapter(mArrayAdapter);

        // The keyboard action runs the same search as the button; returning false leaves the
        // default handling in place.
        autoCompleteTextView.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                mAddress = autoCompleteTextView.getText().toString();
                Logger.qaLog(Logger.DEBUG, TAG, "address received from text " +
                        "box : " + mAddress);
                fetchAddressButtonHandler(Constants.SEARCH);
                return false;
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // On a failed search addressList keeps its old value, but the adapter is emptied
                // too, so there is no row left to click.
                if(addressList != null){
                    Address selectedAddress = addressList.get(i);
                    mListener.setMarker(selectedAddress.getLatitude(), selectedAddress.getLongitude());
                    mListener.enableSetLocationButton();
                }else{
                    Logger.qaLog(Logger.DEBUG, TAG, "Address list is null.");
                }
            }
        });
        mSuggestionList = new ArrayList<String>();
        return dialog;
    }
    @Override
    public void onStart(){
        super.onStart();
        mGoogleApiClient.connect();
        AlertDialog dialog = (AlertDialog)getDialog();
        if(dialog != null){
            // super.onStart() shows the dialog, so the button exists here. A listener set on the
            // View itself skips AlertDialog's dismiss-on-click, so the user can search again or
            // pick a row.
            Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mAddress = autoCompleteTextView.getText().toString();
                    Logger.qaLog(Logger.DEBUG, TAG, "address received from text box : " + mAddress);
                    fetchAddressButtonHandler(Constants.SEARCH);
                }
            });
        }
    }

    @Override
    public void onStop(){
        super.onStop();
        mGoogleApiClient.disconnect();
    }
    /**
     * RESULT_FAILURE clears every row; any other code is treated as success and reads the list
     * under RECEIVER_KEY_ADDRESSES.
     */
    class AddressResultReceiver extends ResultReceiver{
        public AddressResultReceiver(Handler handler){
            super(handler);
        }
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if(resultCode == Constants.RESULT_FAILURE){
                Toast.makeText(mContext, getString(R.string.address_not_found), Toast.LENGTH_SHORT).show();
                Logger.qaLog(Logger.WARNING, TAG, "Address not found.");
                mSuggestionList.clear();
                mArrayAdapter.clear();
                mArrayAdapter.notifyDataSetChanged();
            }
            else {
                addressList = resultData.getParcelableArrayList(Constants.RECEIVER_KEY_ADDRESSES);
                fillList(addressList);
            }
        }
    }
    public void fillList(ArrayList<Address> addressesList) {
        int length = addressesList.size();

        if (mSuggestionList != null) {
            mSuggestionList.clear();
        } else {
            Logger.qaLog(Logger.DEBUG, TAG, "mSuggestionList is null.");
        }

        for (int i = 0; i < length; i++) {
            Address singleAddress = addressesList.get(i);
            int addressLength = singleAddress.getMaxAddressLineIndex();
            String finalAddress = "";
            for (int j = 0; j <= addressLength; j++) {
                finalAddress += singleAddress.getAddressLine(j) + " ";
            }
            // Empty only when the inner loop never ran, since each pass appends at least a space;
            // getMaxAddressLineIndex is -1 when there are no lines, so the country name is used
            // instead.
            if (finalAddress.length() == 0) {
                finalAddress = singleAddress.getCountryName();
            }
            Logger.qaLog(Logger.DEBUG, TAG, "Single address : " + finalAddress +
                    " , single address length " + finalAddress.length());
            mSuggestionList.add(finalAddress);
        }
        // The adapter is replaced as a whole, keeping rows aligned with addressList.
        mArrayAdapter.clear();
        mArrayAdapter.addAll(mSuggestionList);
        mArrayAdapter.notifyDataSetChanged();
    }

    /**
     * mAddress must be set before this call, and both callers set it; mode is passed through
     * unchanged to the service.
     */
    public void fetchAddressButtonHandler(String mode) {
        // Only start the service to fetch the address if GoogleApiClient
        // exists and an address has been entered.
        if (mGoogleApiClient != null && !mAddress.isEmpty()) {
            startIntentService(mode);
        }
        else if (mAddress.isEmpty()) {
            Logger.releaseLog(Logger.WARNING, TAG, "User entered invalid address.");
            Toast.makeText(mContext, getString(R.string.enter_valid_address), Toast.LENGTH_SHORT).show();
            // Clears earlier suggestions so a row from an older search can't be picked after empty
            // input.
            mSuggestionList.clear();
            mArrayAdapter.clear();
            mArrayAdapter.notifyDataSetChanged();
        } else {
            Logger.releaseLog(Logger.ERROR, TAG, "Google API Client is null.");
        }
    }

    /**
     * The ResultReceiver is parcelled into the intent, so the service's reply reaches this
     * fragment's Handler on the main thread.
     */
    public void startIntentService(String mode) {
        // Create an intent for passing to the intent service responsible
        // for fetching the address.
        Intent intent = new Intent(mContext, FetchLocationService.class);

        // Pass the result receiver as an extra to the service.
        intent.putExtra(Constants.QUERY_DATA_RECEIVER, mResultReceiver);

        // Pass the address and the request type as extras to the service.
        intent.putExtra(Constants.QUERY_DATA_ADDRESS, mAddress);
        intent.putExtra(Constants.QUERY_DATA_REQUEST, mode);
        // Start the service.
        mContext.startService(intent);
    }
}
