package com.ixroto.mobile.impl.services.addressbook;

import com.ixroto.mobile.api.services.addressbook.AddressBookApplicationListener;
import com.ixroto.mobile.api.services.addressbook.AddressBookServiceInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.Constants.LogLevel;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.RestManager.RestGetRequest;
import com.ixroto.mobile.core.RestManager.RestManager;
import com.ixroto.mobile.core.RestManager.RestRequestFactory;
import com.ixroto.mobile.core.RestManager.RestRequestHttpParameters;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.impl.utilities.Config;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of {@link AddressBookServiceInterface} Provides services
 * that allows interaction with the addressbook e.g. a user can retrieve
 * all the contacts from the addressbook or search the address book with
 * specifiec search criteria
 */
public class AddressBookService implements AddressBookServiceInterface {

    //The instance of the class
    public static AddressBookService instance;
    //Application listener for notifications
    private AddressBookApplicationListener addressBookListener;
    //Reference to the thread dispatcher used for dispatching methods
    private ABServiceThreadDispatcher threadDispatcher = ABServiceThreadDispatcher.getInstance();
    private static final String TAG = "service.AddressBookService";
    private static final String ERRORMESSAGE_RETRIEVE = "Failed to retrieve contacts";
    private static final String ERRORMESSAGE_SEARCH = "Failed to search contacts";

    private AddressBookService() {
    }

    /**
     * The object is created on the first call and reused afterwards, so every caller shares one
     * listener.
     */
    public static AddressBookService getInstance() {
        if (instance == null) {
            instance = new AddressBookService() ;
        }
        return instance ;
    }

    /**
     * Retrieve all the contacts stored in the address book
     *
     * @throws MobileException If a listener has not been set.
     */
    @Override
    public void retrieve() throws MobileException {

        // The listener is checked before dispatching so the caller gets 4011 at once. The
        // callbacks below use the listener without a null check.
        if (null == addressBookListener) {
            throw new MobileException(4011, "AddressBookApplicationListener is null");
        }
        // The request is built and sent from a dispatched task. Every outcome, success or failure,
        // reaches the listener through dispatchCallback.
        threadDispatcher.dispatchTask(new Runnable() {

            @Override
            public void run() {
                RestResponseHandler responseHandler = new RestResponseHandler("addressBookResponse", "AddressBookResponseHandler") {

                    @Override
                    public void onFinish(RestResponse response) {
                        JSONObject contactsInJSON = null;

                        try {
                            contactsInJSON = new JSONObject(response.getResponseBody());
                            final AddressBookWrapper addBookRestResponse = new AddressBookWrapper(contactsInJSON);
                            final List contactsList = addBookRestResponse.getContacts();

                            // this is done if the contacts information gets
                            // parsed
                            // but the contacts list is become null
                            if (contactsList == null) {
                                LogManager.log(LogLevel.ERROR, TAG, "retrieve() :: " + ERRORMESSAGE_RETRIEVE);
                                retrieveFailure(new MobileError(4007, ERRORMESSAGE_RETRIEVE));
                            } else {
                                threadDispatcher.dispatchCallback(new Runnable() {

                                    @Override
                                    public void run() {
                                        /** Dispatch success to the application listener */
                                        addressBookListener.retrieveSucceed(contactsList);
                                    }
                                });
                                // At this point the success callback is only queued, so this log
                                // does not mean the listener has already run.
                                LogManager.log(LogLevel.INFO, TAG, "retrieve() :: Retrieve contacts succeeded");
                            }
                        } catch (JSONException e) {
                            LogManager.log(LogLevel.ERROR, TAG, "retrieve() :: " + ERRORMESSAGE_RETRIEVE);
                            // Unparseable JSON and a parsed body without a contact list both map
                            // to error 4007 with the same message.
                            retrieveFailure(new MobileError(4007, ERRORMESSAGE_RETRIEVE));
                        }
                    }

                    @Override
                    public void onFail(MobileError error) {
                        LogManager.log(LogLevel.ERROR, TAG, " retrieve() :: " + error.getErrorMessage());
                        retrieveFailure(error);
                    }
                };

                //Construct the URL for the request
                String url;
                String portNumber = Config.getUrlPrefix();
                // With userName "u1" the path ends in "/rest/version/1/user/u1/addressbook/". Note
                // the trailing slash, which the directory URL lacks. The user name is concatenated
                // as is.
                url = portNumber + Config.getBaseUrl() + "/rest/version/1/user/" + Config.userName + "/addressbook/";

                //Create the rest request
                RestGetRequest restGetRequest = RestRequestFactory.createRestGetRequest(RestRequestFactory.createRestRequestHttpParameters(), url);
                try {
                    RestManager.getInstance().execute(restGetRequest, responseHandler);

                } catch (Exception exception) {
                    // Exceptions thrown while sending become the same 4007 failure callback
                    // carrying the exception message. After the listener check, retrieve reports
                    // errors only through the listener.
                    retrieveFailure(new MobileError(4007, exception.getMessage()));
                }
            }
        });
    }

    /**
     * Utility method for dispatching a failure callback for retrieving contacts
     *
     * @param error the error
     */
    private void retrieveFailure(final MobileError error) {
        // The listener field is read when the callback runs.
        threadDispatcher.dispatchCallback(new Runnable() {

            @Override
            public void run() {
                /** Dispatch failure for retrieve method to the application listener */
                addressBookListener.retrieveFailure(error);
            }
        });
    }

    /**
     * Searches for contacts matching the given criteria, of the given type,
     * and notifies the registered AddressBookApplicationListener with the
     * result.
     *
     * @param criteria   The search criteria.
     * @param searchType The search type.
     *
     * @throws MobileException If a listener has not been set.
     */
    @Override
    public void searchDirectory(final String criteria, final Constants.AddressBookSearchType searchType) throws MobileException {

        if (null == addressBookListener) {
            throw new MobileException(4011, "AddressBookApplicationListener is null");
        }
        threadDispatcher.dispatchTask(new Runnable() {

            @Override
            public void run() {

                if (criteria == null || criteria.length() == 0) {
                    searchDirectoryFailure(new MobileError(4006, "Invalid criteria !!"));
                    return;
                }

                if (searchType == null) {
                    searchDirectoryFailure(new MobileError(4006, "Invalid search type !!"));
                    return;
                }

                RestResponseHandler responseHandler = new RestResponseHandler("directory", "AddressBookResponseHandler") {

                    @Override
                    public void onFinish(RestResponse response) {
                        AddressBookWrapper addBookRestResponse = null;
                        try {

                            JSONObject contactsInJSON = new JSONObject(response.getResponseBody());
                            addBookRestResponse = new AddressBookWrapper(contactsInJSON);
                            List contactsList = addBookRestResponse.getContacts();
                            // The directory count is taken from the same response and handed to
                            // the listener together with the list.
                            final int directoryCount = addBookRestResponse.getDirectoryCount();
                            // this is done if the contacts information gets
                            // parsed
                            // but the contacts list is become null
                            if (contactsList == null) {
                                LogManager.log(LogLevel.ERROR, TAG, "searchDirectory(String criteria, AddressBookSearchType searchType) :: " + ERRORMESSAGE_SEARCH);
                                searchDirectoryFailure(new MobileError(4007, ERRORMESSAGE_SEARCH));
                            } else {
                                LogManager.log(LogLevel.INFO, TAG, "searchDirectory(String criteria, AddressBookSearchType searchType) :: Search contacts succeeded");
                                // The Runnable needs a final copy to capture, because contactsList
                                // is not declared final.
                                final List finalContactsList = contactsList;
                                threadDispatcher.dispatchCallback(new Runnable() {

                                    @Override
                                    public void run() {
                                        /** Dispatch search contacts success to the application listener */
                                        addressBookListener.searchDirectorySucceed(directoryCount, finalContactsList);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            LogManager.log(LogLevel.ERROR, TAG, "searchDirectory(String criteria, AddressBookSearchType searchType) :: " + ERRORMESSAGE_SEARCH);
                            searchDirectoryFailure(new MobileError(4007, ERRORMESSAGE_SEARCH));
                        }
                    }

                    @Override
                    public void onFail(MobileError error) {
                        LogManager.log(LogLevel.ERROR, TAG, " searchDirectory(String criteria, AddressBookSearchType searchType) :: " + error.getErrorMessage());
                        searchDirectoryFailure(error);
                    }
                };

                //Create input parameter for the request
                RestRequestHttpParameters httpParameter = RestRequestFactory.createRestRequestHttpParameters();
                //Add the parameters needed for the search
                httpParameter.addHttpParameter("criteria", criteria);
                // The criteria and criteriaType query parameters are sent on the GET request.
                httpParameter.addHttpParameter("criteriaType", searchType.getValue());

                //Construct the URL for the request
                String url;
                String portNumber = Config.getUrlPrefix();
                // For example, "/rest/version/1/user/u1/directory". This URL has no trailing
                // slash, unlike the addressbook URL.
                url = portNumber + Config.getBaseUrl() + "/rest/version/1/user/" + Config.userName + "/directory";

                //Create the RestRequest
                RestGetRequest restGetRequest = RestRequestFactory
                        .createRestGetRequest(httpParameter, url);
                try {
                    RestManager.getInstance().execute(restGetRequest, responseHandler);

                } catch (Exception exception) {
                    // As in retrieve, a send failure becomes a 4007 callback instead of a thrown
                    // exception.
                    searchDirectoryFailure(new MobileError(4007, exception.getMessage()));
                }
            }
        });
    }

    /**
     * Utility method for dispatching a failure callback for search directory
     *
     * @param error the error details
     */
    private void searchDirectoryFailure(final MobileError error) {
        // The listener field is read when the callback runs.
        threadDispatcher.dispatchCallback(new Runnable() {

            @Override
            public void run() {
                /** Dispatch search contacts failure to the application listener */
                addressBookListener.searchDirectoryFailure(error);
            }
        });
    }

    /**
     * Set the application listener. This will be used as a callback.
     * @param addressbookApplicationListener The listener to set.
     */
    @Override
    public void setAddressBookApplicationListener(AddressBookApplicationListener addressbookApplicationListener) {
        // Setting null makes retrieve and searchDirectory throw 4011 until a listener is set
        // again. A replaced listener receives callbacks that have not run yet.
        this.addressBookListener = addressbookApplicationListener;
    }
}
