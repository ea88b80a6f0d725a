/*
 * Retrieves the user's address book and searches the directory over REST. It reports results to an
 * application listener. retrieve and searchDirectory first require a listener, then queue a task
 * on the shared ABServiceThreadDispatcher. That task builds a GET request from the Config URL
 * parts and user name and passes it to RestManager with a ServiceRestResponseHandler. The handler
 * parses the body with AddressBookWrapper and sends either the contact list or a MobileError back
 * through dispatchCallback. So every outcome reaches the listener asynchronously, never as a
 * return value.
 */
package com.ixroto.mobile.impl.services.addressbook;

import com.ixroto.mobile.api.services.addressbook.AddressBookApplicationListener;
import com.ixroto.mobile.api.services.addressbook.AddressBookServiceInterface;
import com.ixroto.mobile.api.services.addressbook.ContactInterface;
import com.ixroto.mobile.api.utilities.Constants;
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

public class AddressBookService implements AddressBookServiceInterface {

	private static final String TAG = "service.AddressBookService";
	private static final String ERRORMESSAGE_RETRIEVE = "Failed to retrieve contacts";
	private static final String ERRORMESSAGE_SEARCH = "Failed to search contacts";
	/**
	 * Lazily created by getInstance and shared by all callers.
	 */
	public static AddressBookService instance = null;
	private ABServiceThreadDispatcher threadDispatcher;
	/**
	 * Must be set before retrieve or searchDirectory; it is also read again whenever a failure
	 * callback runs.
	 */
	private AddressBookApplicationListener addressBookListener;

	private AddressBookService() {
		threadDispatcher = ABServiceThreadDispatcher.getInstance();
	}

	public static AddressBookService getInstance() {
		if (instance == null) {
			instance = new AddressBookService();
		}

		return instance;
	}

	private enum RequestType {
		SEARCH, RETRIEVE
	}

	/**
	 * Captures the listener and request type when the task runs. Success callbacks therefore go to
	 * that captured listener, while failure callbacks go through the outer field.
	 */
	public class ServiceRestResponseHandler implements RestResponseHandler {
		private AddressBookApplicationListener listener;
		private RequestType type;

		public ServiceRestResponseHandler(AddressBookApplicationListener listener, RequestType type) {
			super();
			this.listener = listener;
			this.type = type;
		}

		@Override
		public void onFinish(RestResponse response) {
			if (type.equals(RequestType.RETRIEVE)) {
				onFinishRetrieve(response);
			} else {
				onFinishSearch(response);
			}
		}

		private void onFinishRetrieve(RestResponse response) {
			// Any status other than exactly 200 is a failure and carries the HTTP code and reason
			// phrase. This includes other 2xx codes.
			if (response.getResponseCode() != 200) {
				LogManager.log(Constants.LogLevel.ERROR, TAG, " retrieve() :: " + response.getReasonPhrase());
				retrieveFailure(new MobileError(response.getResponseCode(), response.getReasonPhrase()));
			} else {
				final List<ContactInterface> contacts = null;
				try {
					AddressBookWrapper addressbookWrapper = new AddressBookWrapper(new JSONObject(response.getResponseBody()));
					final List<ContactInterface> contacts2 = addressbookWrapper.getContacts();
					// A null list means the body had no usable addressBookResponse section, a
					// non-zero status, a missing entries array or a non-object entry. An empty
					// array still yields an empty list and counts as success.
					if (contacts2 == null) {
						LogManager.log(Constants.LogLevel.ERROR, TAG, "retrieve() :: " + ERRORMESSAGE_RETRIEVE);
						retrieveFailure(new MobileError(7, ERRORMESSAGE_RETRIEVE));
					} else {
						// The listener runs through dispatchCallback, so the success log line
						// below may be written before the listener is called.
						threadDispatcher.dispatchCallback(new Runnable() {
							@Override
							public void run() {
								listener.retrieveSucceed(contacts2);
							}
						});
						LogManager.log(Constants.LogLevel.INFO, TAG, "retrieve() :: Retrieve contacts succeeded");
					}
				} catch (JSONException e) {
					LogManager.log(Constants.LogLevel.ERROR, TAG, "retrieve() :: " + ERRORMESSAGE_RETRIEVE);
					retrieveFailure(new MobileError(7, ERRORMESSAGE_RETRIEVE));
				}
			}
		}

		private void onFinishSearch(RestResponse response) {
			if (response.getResponseCode() != 200) {
				LogManager.log(Constants.LogLevel.ERROR, TAG, " searchDirectory(String criteria, AddressBookSearchType searchType) :: " + response.getReasonPhrase());
				searchDirectoryFailure(new MobileError(response.getResponseCode(), response.getReasonPhrase()));
			} else {
				final List<ContactInterface> contacts = null;
				try {
					AddressBookWrapper addressbookWrapper = new AddressBookWrapper(new JSONObject(response.getResponseBody()));
					final List<ContactInterface> contacts2 = addressbookWrapper.getContacts();
					// The count is the server's returnedDirectoryCount from the wrapper, passed
					// alongside the list. It is not derived from the list size.
					final int directoryCount = addressbookWrapper.getDirectoryCount();
					if (contacts2 == null) {
						LogManager.log(Constants.LogLevel.ERROR, TAG, "searchDirectory(String criteria, AddressBookSearchType searchType) :: " + ERRORMESSAGE_SEARCH);
						searchDirectoryFailure(new MobileError(7, ERRORMESSAGE_SEARCH));
					} else {
						LogManager.log(Constants.LogLevel.INFO, TAG, "searchDirectory(String criteria, AddressBookSearchType searchType) :: Search contacts succeeded");
						threadDispatcher.dispatchCallback(new Runnable() {
							@Override
							public void run() {
								listener.searchDirectorySucceed(directoryCount, contacts2);
							}
						});
					}
				} catch (JSONException e) {
					LogManager.log(Constants.LogLevel.ERROR, TAG, "searchDirectory(String criteria, AddressBookSearchType searchType) :: " + ERRORMESSAGE_SEARCH);
					searchDirectoryFailure(new MobileError(7, ERRORMESSAGE_SEARCH));
				}
			}
		}

		/**
		 * A MobileException keeps its own code and message. Any other exception is reported with
		 * code 7 and its localized message.
		 */
		@Override
		public void onException(Exception e) {
			if (type.equals(RequestType.RETRIEVE)) {
				if (e instanceof MobileException) {
					retrieveFailure(new MobileError((MobileException) e));
				} else {
					retrieveFailure(new MobileError(7, e.getLocalizedMessage()));
				}
			} else {
				if (e instanceof MobileException) {
					searchDirectoryFailure(new MobileError((MobileException) e));
				} else {
					searchDirectoryFailure(new MobileError(7, e.getLocalizedMessage()));
				}
			}
		}
	}

	@Override
	public void retrieve() throws MobileException {
		// A missing listener is thrown synchronously to the caller with code 11, since there would
		// be no one to receive a callback.
		if (addressBookListener == null) {
			throw new MobileException(11,
					"AddressBookApplicationListener is null");
		}

		// The request is built and sent on the dispatcher's task side, so retrieve returns as soon
		// as the task is queued.
		threadDispatcher.dispatchTask(new Runnable() {
			@Override
			public void run() {
				ServiceRestResponseHandler responseHandler = new ServiceRestResponseHandler(addressBookListener,
						RequestType.RETRIEVE);

				// With user name "u1", this yields prefix + base +
				// "/rest/version/1/user/u1/addressbook/", with a trailing slash.
				String getUrl = Config.getUrlPrefix() + Config.getBaseUrl() 
						+ "/rest/version/1/user/" + Config.userName + "/addressbook/";

				RestRequestHttpParameters params = RestRequestFactory.createRestRequestHttpParameters();

				RestGetRequest restGetRequest = RestRequestFactory.createRestGetRequest(params, getUrl);
				try {
					RestManager.getInstance().execute(restGetRequest, responseHandler);
				} catch (Exception e) {
					// Errors thrown directly by execute are reported through the failure callback
					// with code 7, not rethrown.
					retrieveFailure(new MobileError(7, e.getMessage()));
				}
			}
		});
	}

	@Override
	public void searchDirectory(final String criteria, final Constants.AddressBookSearchType searchType)
			throws MobileException {
		if (addressBookListener == null) {
			throw new MobileException(11,
					"AddressBookApplicationListener is null");
		}

		threadDispatcher.dispatchTask(new Runnable() {
			@Override
			public void run() {
				// The arguments are checked inside the task. An empty or null criteria or a null
				// search type therefore arrives as a code 6 failure callback, not as a thrown
				// exception.
				if (criteria == null || criteria.length() == 0) {
					searchDirectoryFailure(new MobileError(new MobileException(6, "Invalid criteria !!")));
					return;
				}

				if (searchType == null) {
					searchDirectoryFailure(new MobileError(new MobileException(6, "Invalid search type !!")));
					return;
				}

				ServiceRestResponseHandler responseHandler = new ServiceRestResponseHandler(addressBookListener,
						RequestType.SEARCH);

				RestRequestHttpParameters params = RestRequestFactory.createRestRequestHttpParameters();
				// The search type's getValue result is sent under criteriaType, next to the raw
				// criteria text.
				params.addHttpParameter("criteria", criteria);
				params.addHttpParameter("criteriaType", searchType.getValue());

				// Unlike retrieve, this URL ends in "/directory" with no trailing slash.
				String getUrl = Config.getUrlPrefix() + Config.getBaseUrl() 
						+ "/rest/version/1/user/" + Config.userName + "/directory";

				RestGetRequest restGetRequest = RestRequestFactory.createRestGetRequest(params, getUrl);
				try {
					RestManager.getInstance().execute(restGetRequest, responseHandler);
				} catch (Exception e) {
					searchDirectoryFailure(new MobileError(7, e.getMessage()));
				}
			}
		});
	}

	/**
	 * There is no null check; passing null makes later retrieve and searchDirectory calls throw
	 * code 11.
	 */
	@Override
	public void setAddressBookApplicationListener(AddressBookApplicationListener addressbookApplicationListener) {
		addressBookListener = addressbookApplicationListener;
	}

	/**
	 * Reads the listener field at the time the callback runs, so a listener replaced in the
	 * meantime receives the failure.
	 */
	private void retrieveFailure(final MobileError error) {
		threadDispatcher.dispatchCallback(new Runnable() {
			@Override
			public void run() {
				addressBookListener.retrieveFailure(error);
			}
		});
	}

	private void searchDirectoryFailure(final MobileError error) {
		threadDispatcher.dispatchCallback(new Runnable() {
			@Override
			public void run() {
				addressBookListener.searchDirectoryFailure(error);
			}
		});
	}
}
