/*
 * Fetches address book contacts and searches the directory over REST, reporting every outcome only
 * through a listener set beforehand. retrieve and searchDirectory each check the listener, build a
 * GET request (the search adds criteria and criteriaType parameters) and pass it to RestManager
 * with a handler tagged with the request type. The handler sends a non-200 response to the
 * matching failure callback with the HTTP code and reason phrase. It parses a 200 body into
 * contacts through AddressBookWrapper and reports parse errors, missing lists and
 * non-MobileException exceptions as failures with code 7. Calling either request before
 * setAddressBookApplicationListener throws a MobileException with code 11.
 */
package com.ixroto.mobile.implementation.services.addressbook;

import com.ixroto.mobile.api.services.addressbook.AddressBookApplicationListener;
import com.ixroto.mobile.api.services.addressbook.AddressBookServiceInterface;
import com.ixroto.mobile.api.services.addressbook.ContactInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.restmanager.RestGetRequest;
import com.ixroto.mobile.core.restmanager.RestManager;
import com.ixroto.mobile.core.restmanager.RestRequestHttpParameters;
import com.ixroto.mobile.core.restmanager.RestResponse;
import com.ixroto.mobile.core.restmanager.RestResponseHandler;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides implementation for {@link AddressBookServiceInterface}.
 * 
 */
public class AddressBookService implements AddressBookServiceInterface {

	private static final String TAG = "service.AddressBookService"; //$NON-NLS-1$

	private static final String ERRORMESSAGE_SEARCH = "Failed to search contacts"; //$NON-NLS-1$
	private static final String ERRORMESSAGE_RETRIEVE = "Failed to retrieve contacts"; //$NON-NLS-1$

	/**
	 * A single listener serves both request kinds. Replacing it affects only requests made
	 * afterwards, because each handler keeps the listener it was built with.
	 */
	private AddressBookApplicationListener addressBookListener;
	/**
	 * Public and non-final, so code outside getInstance can read or replace the shared instance.
	 */
	public static AddressBookService instance;

	private AddressBookService() {

	}

	public static AddressBookService getInstance() {

		if (instance == null) {
			instance = new AddressBookService();
		}
		return instance;
	}

	/**
	 * Tells the shared handler which callback pair to use: RETRIEVE routes to retrieveSucceed and
	 * retrieveFailure, SEARCH to searchDirectorySucceed and searchDirectoryFailure.
	 */
	private enum RequestType {
		SEARCH, RETRIEVE;
	}

	/**
	 * Class to handle REST response.
	 * 
	 */
	public class ServiceRestResponseHandler implements RestResponseHandler {

		private AddressBookApplicationListener listener;
		private RequestType type;

		public ServiceRestResponseHandler(AddressBookApplicationListener listener,
				RequestType type) {
			this.listener = listener;
			this.type = type;
		}

		@Override
		public void onFinish(RestResponse response) {

			// Any type other than RETRIEVE is handled as a search; with two enum values, SEARCH is
			// the only other case.
			if (type == RequestType.RETRIEVE) {
				onFinishRetrieve(response);
			} else {
				onFinishSearch(response);
			}
		}

		/**
		 * Checks the {@link #onFinish(RestResponse)} RestResponse object's
		 * response code and notifies
		 * {@link AddressBookApplicationListener#retrieveSucceed(List)} or
		 * {@link AddressBookApplicationListener#retrieveFailure(MobileError)}
		 * 
		 * @param response
		 */
		private void onFinishRetrieve(RestResponse response) {

			// Only exactly 200 counts as success. For example, a 204 or 304 goes to
			// retrieveFailure with that code and reason phrase, and the body is never read.
			if (response.getResponseCode() != 200) {
				LogManager.log(Constants.LogLevel.ERROR,
						TAG,
						" retrieve() :: " + response.getReasonPhrase()); //$NON-NLS-1$
				listener.retrieveFailure(new MobileError(response.getResponseCode(), response
						.getReasonPhrase()));
			} else {
				JSONObject root = null;
				AddressBookWrapper wrapper = null;
				try {
					root = new JSONObject(response.getResponseBody());

					wrapper = new AddressBookWrapper(root);

					java.util.List<ContactInterface> retContactList = wrapper.getContacts();

					// A null list means the body had no status-0 payload with an entries array, or
					// an entry was not a JSON object. An empty array gives an empty list and is
					// still reported as success.
					if (retContactList == null) {
						LogManager.log(Constants.LogLevel.ERROR,
								TAG,
								"retrieve() :: " //$NON-NLS-1$                            
										+ ERRORMESSAGE_RETRIEVE);

						listener.retrieveFailure(new MobileError(7,
								ERRORMESSAGE_RETRIEVE));
						return;
					}

					listener.retrieveSucceed(retContactList);

					LogManager.log(Constants.LogLevel.INFO, TAG,
							"retrieve() :: Retrieve contacts succeeded"); //$NON-NLS-1$

				} catch (JSONException e) {
					// Reached when the body is not a valid JSON object. It is reported with the
					// same code 7 and message as a missing list.
					LogManager.log(Constants.LogLevel.ERROR,
							TAG,
							"retrieve() :: " //$NON-NLS-1$                            
									+ ERRORMESSAGE_RETRIEVE);

					listener.retrieveFailure(new MobileError(7,
							ERRORMESSAGE_RETRIEVE));
				}
			}
		}

		/**
		 * Checks the {@link #onFinish(RestResponse)} RestResponse object's
		 * response code and notifies
		 * {@link AddressBookApplicationListener#searchDirectoryFailure(MobileError)} or
		 * {@link AddressBookApplicationListener#searchDirectorySucceed(int, List)}
		 * 
		 * @param response
		 */
		private void onFinishSearch(RestResponse response) {

			// Follows the same rules as the retrieve path, but results and failures go to the
			// directory-search callbacks.
			if (response.getResponseCode() != 200) {
				LogManager
						.log(Constants.LogLevel.ERROR,
								TAG,
								" searchDirectory(String criteria, AddressBookSearchType searchType) :: " + response.getReasonPhrase()); //$NON-NLS-1$
				listener.searchDirectoryFailure(new MobileError(response.getResponseCode(), response
						.getReasonPhrase()));
			} else {
				JSONObject root = null;
				AddressBookWrapper wrapper = null;
				try {
					root = new JSONObject(response.getResponseBody());

					wrapper = new AddressBookWrapper(root);

					java.util.List<ContactInterface> retContactList = wrapper.getContacts();

					if (retContactList == null) {
						LogManager
								.log(Constants.LogLevel.ERROR,
										TAG,
										"searchDirectory(String criteria, AddressBookSearchType searchType) :: " //$NON-NLS-1$                            
												+ ERRORMESSAGE_SEARCH);

						listener.searchDirectoryFailure(new MobileError(7, ERRORMESSAGE_SEARCH));
						return;
					}

					// The count comes from returnedDirectoryCount in a directory payload, defaults
					// to 0 and is independent of the list size. For an addressBookResponse body it
					// stays 0.
					listener.searchDirectorySucceed(wrapper.getDirectoryCount(), retContactList);

					LogManager
							.log(Constants.LogLevel.INFO, TAG,
									"searchDirectory(String criteria, AddressBookSearchType searchType) :: Search contacts succeeded"); //$NON-NLS-1$

				} catch (JSONException e) {
					LogManager
							.log(Constants.LogLevel.ERROR,
									TAG,
									"searchDirectory(String criteria, AddressBookSearchType searchType) :: " //$NON-NLS-1$                            
											+ ERRORMESSAGE_SEARCH);

					listener.searchDirectoryFailure(new MobileError(7,
							ERRORMESSAGE_SEARCH));
				}
			}
		}

		@Override
		public void onException(Exception exception) {

			// A MobileException keeps its own details through the MobileError constructor. Any
			// other exception becomes code 7 with its localized message, which Throwable may
			// return as null.
			if (type == RequestType.RETRIEVE) {
				if (exception instanceof MobileException) {
					listener.retrieveFailure(new MobileError((MobileException) exception));
				} else {
					listener.retrieveFailure(new MobileError(7,
							exception.getLocalizedMessage()));
				}
			} else {
				if (exception instanceof MobileException) {
					listener.searchDirectoryFailure(new MobileError((MobileException) exception));
				} else {
					listener.searchDirectoryFailure(new MobileError(7,
							exception.getLocalizedMessage()));
				}
			}
		}
	}

	@Override
	public void setAddressBookApplicationListener(AddressBookApplicationListener listener) {

		this.addressBookListener = listener;
	}

	@Override
	public void retrieve() throws MobileException {

		// Checked before anything is sent, so a missing listener surfaces as a thrown exception
		// rather than as a callback.
		if (addressBookListener == null) {
			throw new MobileException(11,
					"AddressBookApplicationListener is null"); //$NON-NLS-1$
		}

		ServiceRestResponseHandler restHandler = new ServiceRestResponseHandler(addressBookListener,
				RequestType.RETRIEVE);

		RestRequestHttpParameters parameterObject = new RestRequestHttpParameters();

		// The parameter object is empty, so the retrieve request carries no query parameters.
		RestGetRequest restGetRequest = new RestGetRequest(parameterObject, "/addressbook/"); //$NON-NLS-1$

		// Exceptions thrown by execute itself are reported to retrieveFailure as code 7 with the
		// exception message instead of propagating to the caller.
		try {
			// perform get request to the server
			// notify listener on failure occurs
			RestManager.getInstance().execute(restGetRequest, restHandler);
		} catch (Exception e) {
			addressBookListener.retrieveFailure(new MobileError(7, e
					.getMessage()));
		}
	}

	@Override
	public void searchDirectory(String criteria, Constants.AddressBookSearchType searchType)
			throws MobileException {

		if (addressBookListener == null) {
			throw new MobileException(11,
					"AddressBookApplicationListener is null"); //$NON-NLS-1$
		}

		ServiceRestResponseHandler restHandler = new ServiceRestResponseHandler(addressBookListener,
				RequestType.SEARCH);

		RestRequestHttpParameters parameterObject = new RestRequestHttpParameters();
		// criteria is sent as given. searchType must be non-null, because its getValue is called
		// here.
		parameterObject.addHttpParameter("criteria", criteria); //$NON-NLS-1$
		parameterObject.addHttpParameter("criteriaType", searchType.getValue()); //$NON-NLS-1$

		RestGetRequest restGetRequest = new RestGetRequest(parameterObject, "/directory"); //$NON-NLS-1$

		// As in retrieve, exceptions thrown by execute go to searchDirectoryFailure as code 7
		// rather than to the caller.
		try {
			// perform get request to the server
			// notify listener on failure occurs
			RestManager.getInstance().execute(restGetRequest, restHandler);
		} catch (Exception e) {
			addressBookListener.searchDirectoryFailure(new MobileError(7, e.getMessage()));
		}
	}
}
