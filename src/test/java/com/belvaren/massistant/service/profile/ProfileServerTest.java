package com.belvaren.massistant.service.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.provider.Settings;

import com.belvaren.massistant.api.ApiException2;
import com.belvaren.massistant.api.ApiResponse;
import com.belvaren.massistant.api.CommandType;
import com.belvaren.massistant.api.ErrorHandler;
import com.belvaren.massistant.api.Message2;
import com.belvaren.massistant.api.ProfileRequestListener;
import com.belvaren.massistant.api.RequestManager;
import com.belvaren.massistant.api.ServerErrorException;
import com.belvaren.massistant.engine.PreferenceStore;
import com.belvaren.massistant.response.ErrorCode;

import org.json.JSONException;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import server.ApiServer;

/**
 * The profile jobs against the server stand-in, through ProfileApi, RequestManager and ApiClient.
 * The test's LoginObserver does the part of ProfileService that keeps the token of a login.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileServerTest {
    private static ApiServer server;

    private Context context;
    private AssistantSettings settings;
    private ProfileApi api;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ApiServer(null).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + System.nanoTime());
        PreferenceStore.getInstance(context).putString("profile_api_host", server.getUrl());
        settings = AssistantSettings.getInstance(context);
        settings.setToken(null);
        api = new ProfileApi(context, settings);
        api.setObserver(new LoginObserver());
    }

    @Test
    public void firstLoginGetsTokenAndTheProfileComesBackAfterAReinstall() throws Exception {
        api.authenticate(context);
        String token = settings.getToken();
        assertNotNull(token);
        settings.setName("Анна");
        settings.setGender("0");
        settings.setBirthday("631152000000");
        assertEquals("Анна", new org.json.JSONObject(api.updateProfile(context, settings).getData()).getString("name"));

        // a new install on the same device: nothing stored here, the server knows the device
        settings.setName(null);
        settings.setGender(null);
        settings.setToken(null);
        api.authenticate(context);
        assertNotEquals(token, settings.getToken());
        settings.saveCredentials(null, api.fetchProfile(context, settings).getData());
        assertEquals("Анна", settings.getName());
        assertEquals("0", settings.getGender());
        assertEquals("631152000000", settings.getBirthday());
    }

    @Test
    public void theMailedCodeConfirmsTheEmailAndAWrongOneIsRefused() throws Exception {
        api.authenticate(context);
        settings.setEmail("anna@example.com");
        api.updateProfile(context, settings);
        api.sendCode();
        List<String> mails = server.outbox();
        String mail = mails.get(mails.size() - 1);
        assertTrue(mail.startsWith("To: anna@example.com"));
        String code = mail.substring(mail.indexOf("code=") + 5);
        try {
            api.checkConfirmCode("x" + code);
            fail("a wrong code is refused");
        } catch (ProfileApiException e) {
            assertEquals(ErrorCode.NOT_FOUND, e.getApiError().getCode());
        }
        settings.saveCredentials(null, api.checkConfirmCode(code).getData());
        assertTrue(settings.isEmailConfirmed());
    }

    @Test
    public void anUnauthorizedRequestLogsInAgainAndIsRetried() throws Exception {
        settings.setToken("stale");
        ErrorHandler relogin = new ErrorHandler() {
            @Override
            public boolean handle(ServerErrorException error, Message2 request) {
                if (error.getError().getCode() != ErrorCode.UNAUTHORIZED || request.getType() == CommandType.LOGIN) {
                    return false;
                }
                api.reauthorize(context, this);
                return true;
            }
        };
        RequestManager requests = RequestManager.getInstance(context);
        requests.addErrorHandler(relogin);
        try {
            assertNotNull(api.fetchProfile(context, settings));
            assertNotEquals("stale", settings.getToken());
        } finally {
            requests.removeErrorHandler(relogin);
        }
    }

    @Test
    public void notAvailableServerBlocksRequestsForTheTimeGiven() throws Exception {
        api.authenticate(context);
        RequestManager requests = RequestManager.getInstance(context);
        server.setUnavailableFor(60 * 1000);
        assertEquals(ErrorCode.NOT_AVAILABLE_SERVER, errorOf(new Message2(CommandType.RETRIEVE_PROFILE)));
        server.setUnavailableFor(0);
        assertFalse(requests.isServerAvailable());
        assertEquals(ErrorCode.NOT_AVAILABLE_SERVER, errorOf(new Message2(CommandType.RETRIEVE_PROFILE)));
        requests.clearServerUnavailable();
        assertNotNull(requests.sendRequest(new Message2(CommandType.RETRIEVE_PROFILE)));
    }

    private ErrorCode errorOf(Message2 request) throws ApiException2 {
        try {
            RequestManager.getInstance(context).sendRequest(request);
        } catch (ServerErrorException e) {
            return e.getError().getCode();
        }
        return null;
    }

    /** Keeps the token of a login answer, as ProfileService.onResponse does. */
    private final class LoginObserver implements ProfileRequestListener {
        @Override
        public void onResponse(Message2 request, ApiResponse response) {
            try {
                settings.setToken(ProfileResponse.fromLoginJson(response.toJsonString()).getToken());
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        }

        @Override
        public void onError(Message2 request, ApiException2 error) {
        }
    }
}
