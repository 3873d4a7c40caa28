/*
 * Integration tests that drive the API managers and services against the test server, one scenario
 * per method: log in, call a manager with an anonymous callback, then assert on what the callback
 * delivered and on what LocalCacheManager and the managers keep cached. Each callback stores its
 * value and error in a Box, and await() hands that box back, so asynchronous calls read as
 * sequential steps. Several tests point ApiConstants.Services.baseURL at an unreachable address to
 * force a failure, restoring server.baseUrl() when later steps need the server again. The private
 * helpers wrap the common member, feed, events, my-events and album calls.
 */
package com.veltedor.MyAppAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallbackWithProgress;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Managers.AlbumManager;
import com.veltedor.MyAppAPI.Managers.EventsManager;
import com.veltedor.MyAppAPI.Managers.IndustriesManager;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.LoginManager;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Managers.NewsEventsManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.PushNotificationManager;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.Album;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Child;
import com.veltedor.MyAppAPI.Models.Department;
import com.veltedor.MyAppAPI.Models.Event;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Models.Industry;
import com.veltedor.MyAppAPI.Models.Link;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.NewsEvent;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Models.ProfessionalInfo;
import com.veltedor.MyAppAPI.Models.SimpleRegisterResult;
import com.veltedor.MyAppAPI.Services.GenericJsonSerializableObject;
import com.veltedor.MyAppAPI.Services.ImageAssetService;
import com.veltedor.MyAppAPI.Services.OrganizationService;
import com.veltedor.MyAppAPI.Services.UploadResponse;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.testing.ServerTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ApiJobsTest extends ServerTest {

    @Test
    public void logInWithGoodAndWrongPassword() {
        Box<Member> wrong = new Box<>();
        LoginManager.login("ben@example.org", "nope", 1, new ApiServiceCallback<Member>() {
            @Override
            public void result(Member member, ApiServiceErrorInfo error) {
                wrong.set(member, error);
            }
        });
        // A refused log-in delivers the server's message in errorMessage and caches no access
        // token.
        assertEquals("The user name or password is incorrect.", wrong.await().error.errorMessage);
        assertEquals("", LocalCacheManager.getAccessToken());

        // The same account with the right password then logs in; the last argument of login is the
        // organization id, as the cached id checked below shows.
        Member ben = login("ben@example.org", "canoe-2026", 1);
        assertEquals("Ben", ben.firstName);
        assertEquals("ben@example.org", LocalCacheManager.getEmail());
        assertEquals(1, LocalCacheManager.getOrganizationId());
        // Only the refresh token's presence is checked, not its value.
        assertFalse(LocalCacheManager.getRefreshToken().isEmpty());
    }

    @Test
    public void storedRefreshTokenLogsInAgainAndA401IsReplayed() {
        login("ben@example.org", "canoe-2026", 1);
        String firstToken = LocalCacheManager.getAccessToken();
        // Once the server expires every issued access token, member() must still succeed; together
        // with the changed token this shows the rejected request was renewed and sent again
        // without the caller seeing an error.
        server.expireAccessTokens();

        Member member = member();
        assertEquals(1002, member.id);
        assertNotEquals(firstToken, LocalCacheManager.getAccessToken());

        Box<Member> again = new Box<>();
        // A log-in with only the cached organization id and the stored refresh token, no password,
        // returns the same account.
        LoginManager.loginWithRefreshToken(LocalCacheManager.getOrganizationId(), new ApiServiceCallback<Member>() {
            @Override
            public void result(Member member, ApiServiceErrorInfo error) {
                again.set(member, error);
            }
        });
        assertEquals("ben@example.org", again.await().value.emailAddress);
    }

    @Test
    public void organizationsThenTheCurrentOneWithImagesProductAndTheme() {
        // Logging in with organization id 0 leaves the cached id at 0; the organization list
        // loaded next has two entries, the second with a logo.
        login("ann@example.org", "lake-2026", 0);
        assertEquals(0, LocalCacheManager.getOrganizationId());
        Box<List<Organization>> list = new Box<>();
        OrganizationManager.getOrganizations(new ApiServiceCollectionCallback<Organization>() {
            @Override
            public void result(List<Organization> organizations, ApiServiceErrorInfo error) {
                list.set(organizations, error);
            }
        });
        assertEquals(2, list.await().value.size());
        assertNotNull(list.value.get(1).logo);

        Box<Member> switched = new Box<>();
        // Switching organization is a refresh-token log-in with the new id; it moves the cached
        // organization id to 2, and the calls that follow run for that organization.
        LoginManager.loginWithRefreshToken(2, new ApiServiceCallback<Member>() {
            @Override
            public void result(Member member, ApiServiceErrorInfo error) {
                switched.set(member, error);
            }
        });
        switched.await();
        assertEquals(2, LocalCacheManager.getOrganizationId());

        Box<Organization> current = new Box<>();
        // Besides returning the organization, this call fills OrganizationManager.product as a
        // side effect; the photo is absent here and arrives only through getOrganizationImages,
        // whose photo URL points at the test server.
        OrganizationManager.getOrganization(true, null, new ApiServiceCallback<Organization>() {
            @Override
            public void result(Organization organization, ApiServiceErrorInfo error) {
                current.set(organization, error);
            }
        });
        assertEquals("Shalom Day Club", current.await().value.name);
        assertEquals("club", OrganizationManager.product.organizationTypeName);
        assertNull(current.value.photo);

        Box<Organization> images = new Box<>();
        OrganizationManager.getOrganizationImages(new ApiServiceCallback<Organization>() {
            @Override
            public void result(Organization organization, ApiServiceErrorInfo error) {
                images.set(organization, error);
            }
        });
        assertTrue(images.await().value.photo.getSourceUrlString().startsWith(server.baseUrl()));

        // The theme is applied from the organization's colors map, and the nav bar colour must
        // come out as the parsed hex value.
        ThemeManager.setCurrentThemeFromDictionary(current.value.theme.colors);
        assertEquals(Color.parseColor("#7B1FA2"), ThemeManager.currentTheme.navBarColor);
        // the organization gives no mainLight, so it follows the nav bar
        assertEquals(Color.parseColor("#7B1FA2"), ThemeManager.currentTheme.mainThemeLightColor);
    }

    @Test
    public void memberSettingsAndProfessionalInfoAreSaved() {
        login("ann@example.org", "lake-2026", 1);
        Member ann = member();
        // The member loaded for organization 1 carries member info for that organization with its
        // categories; the first category is reused in the settings update below.
        assertEquals("Juniors", ann.memberInfo.categories.get(0).name);
        assertEquals(1, ann.memberInfo.organizationId);

        // The professional info from the loaded member is edited in place and sent back, with
        // industryIds set to 1 and 4.
        ProfessionalInfo info = ann.professionalInfo;
        info.title = "Principal";
        info.industryIds = Arrays.asList(1, 4);
        Box<GenericJsonSerializableObject> saved = new Box<>();
        MembersManager.updateProfessionalInfo(info, new ApiServiceCallback<GenericJsonSerializableObject>() {
            @Override
            public void result(GenericJsonSerializableObject object, ApiServiceErrorInfo error) {
                saved.set(object, error);
            }
        });
        assertNull(saved.await().error);

        Box<GenericJsonSerializableObject> settings = new Box<>();
        // Five positional boolean flags plus the list of categories to keep; after the reload the
        // member is hidden from the directory and receives SMS notifications, which checks two of
        // those flags.
        MembersManager.updateSettings(false, true, false, true, false, new ArrayList<>(Arrays.asList(ann.memberInfo.categories.get(0))), new ApiServiceCallback<GenericJsonSerializableObject>() {
            @Override
            public void result(GenericJsonSerializableObject object, ApiServiceErrorInfo error) {
                settings.set(object, error);
            }
        });
        assertNull(settings.await().error);

        // Clearing the member cache makes member() fetch again, so the asserts read what the
        // server stored, not the locally edited objects.
        MembersManager.clearCache();
        Member reloaded = member();
        assertEquals("Principal", reloaded.professionalInfo.title);
        assertEquals(Arrays.asList(1, 4), reloaded.professionalInfo.industryIds);
        assertFalse(reloaded.memberInfo.shouldDisplayInDirectory);
        assertTrue(reloaded.memberInfo.shouldReceiveSmsNotifications);

        // a refresh that fails keeps the member
        ApiConstants.Services.baseURL = "http://127.0.0.1:1/";
        // With baseURL left pointing at an address where nothing answers, getMember fails;
        // assertSame then shows the failed refresh neither replaced nor cleared the cached member
        // object.
        Box<Member> failed = new Box<>();
        MembersManager.getMember(null, new ApiServiceCallback<Member>() {
            @Override
            public void result(Member member, ApiServiceErrorInfo error) {
                failed.set(member, error);
            }
        });
        assertNotNull(failed.await().error);
        assertSame(reloaded, MembersManager.getCurrentMember());
    }

    @Test
    public void newsFeedLoadsInPagesAndFollowsTheSocialMediaSetting() {
        login("ann@example.org", "lake-2026", 1);
        // Page 0 for this account has five items and mixes types: the third is a Twitter item.
        List<NewsEvent> first = feed(0);
        assertEquals(5, first.size());
        assertEquals("Cabin lists are out", first.get(0).title);
        assertEquals(NewsEvent.NewsEventType.Twitter, first.get(2).newsFeedType);

        // A second account in the same organization gets three items on the same page; per the
        // test name, its social media setting changes what the feed includes.
        login("dana@example.org", "maple-2026", 1);
        assertEquals(3, feed(0).size());
    }

    @Test
    public void eventsFeedAndMyEvents() {
        login("ben@example.org", "canoe-2026", 1);
        // events() asks for a 45-day window from now; the loop keeps the last event with the
        // matching title, and a missing match would make the asserts below throw on null.
        List<Event> events = events();
        Event swim = null;
        for (Event event : events) if (event.title.equals("Swim Lessons")) swim = event;
        // The recurring event carries four dated occurrences and a weekly recurrence text.
        assertEquals(4, swim.recurrenceInfo.dateInfo.size());
        assertTrue(swim.recurrenceText().startsWith("Occurs weekly on "));

        // Each change is checked again after clearing the member cache, so the add and the remove
        // must be stored on the server, not only in the cached member.
        assertNull(changeMyEvent(swim, true).error);
        assertTrue(member().isUserEvent(swim));
        MembersManager.clearCache();
        assertTrue(member().isUserEvent(swim));

        assertNull(changeMyEvent(swim, false).error);
        MembersManager.clearCache();
        assertFalse(member().isUserEvent(swim));

        // the server keeps the event, then the member fails to load: the add is still reported
        MembersManager.clearCache();
        Box<Event> kept = new Box<>();
        // The URL is broken only after the add has been started and restored once its result
        // arrives; the null error asserts that a failure after the server kept the event is not
        // reported to the caller.
        EventsManager.addToUserEvents(AppContext.context, swim, false, new ApiServiceCallback<Event>() {
            @Override
            public void result(Event value, ApiServiceErrorInfo error) {
                kept.set(value, error);
            }
        });
        ApiConstants.Services.baseURL = "http://127.0.0.1:1/";
        assertNull(kept.await().error);
        ApiConstants.Services.baseURL = server.baseUrl();

        // A guest log-in sets LocalCacheManager.isGuest, and adding to my events is then refused
        // with a message asking the user to sign up.
        login("guest@campshalom.example", "guest", 1);
        assertTrue(LocalCacheManager.isGuest);
        assertEquals("Guests can't keep a list of events. Please sign up.", changeMyEvent(swim, true).error.errorMessage);
    }

    @Test
    public void albumTreeAndFavourites() {
        login("ben@example.org", "canoe-2026", 1);
        // Album 0 is the root folder; its first child is the Favorites album and the second a
        // dated folder.
        Album root = album(0);
        assertTrue(root.isFolder);
        assertEquals("Favorites", root.childAlbums.get(0).name);
        assertEquals("Summer 2026", root.childAlbums.get(1).name);
        // Album 201 holds two child albums, and album 202 two photos and one video, as the
        // server's test data defines them.
        assertEquals(2, album(201).childAlbumCount);
        Album campfire = album(202);
        assertEquals(2, campfire.photoCount);
        assertEquals(1, campfire.videoCount);

        Box<GenericJsonSerializableObject> added = new Box<>();
        // Image 2004 added as a favourite appears as the first asset of album -1, the favourites
        // album for getAlbumDetails; after the delete that album is empty again.
        MembersManager.addFavoriteImage(2004, new ApiServiceCallback<GenericJsonSerializableObject>() {
            @Override
            public void result(GenericJsonSerializableObject object, ApiServiceErrorInfo error) {
                added.set(object, error);
            }
        });
        assertNull(added.await().error);
        assertEquals(2004, album(-1).imageAssets.get(0).id);

        Box<GenericJsonSerializableObject> deleted = new Box<>();
        MembersManager.deleteFavoriteImage(2004, new ApiServiceCallback<GenericJsonSerializableObject>() {
            @Override
            public void result(GenericJsonSerializableObject object, ApiServiceErrorInfo error) {
                deleted.set(object, error);
            }
        });
        deleted.await();
        assertTrue(album(-1).imageAssets.isEmpty());

        // favourites that fail to load say so
        ApiConstants.Services.baseURL = "http://127.0.0.1:1/";
        Box<Album> lost = new Box<>();
        // With the URL unreachable, loading the favourites album yields an error rather than an
        // empty album; the URL is restored right after so the log-in below works.
        AlbumManager.getAlbumDetails(-1, new ApiServiceCallback<Album>() {
            @Override
            public void result(Album album, ApiServiceErrorInfo error) {
                lost.set(album, error);
            }
        });
        assertNotNull(lost.await().error);
        ApiConstants.Services.baseURL = server.baseUrl();

        // the member that the log-in gives is in no category, so Lake Day (category 43) is not for it
        Box<Boolean> lakeDay = new Box<>();
        // shouldViewAlbum is called on the Member that login returns, not on one loaded through
        // getMember, and answers through a Boolean callback.
        login("ben@example.org", "canoe-2026", 1).shouldViewAlbum(203, new ApiServiceCallback<Boolean>() {
            @Override
            public void result(Boolean view, ApiServiceErrorInfo error) {
                lakeDay.set(view, error);
            }
        });
        assertFalse(lakeDay.await().value);
    }

    @Test
    public void anUploadWithProgressIsAddedToTheAlbum() {
        login("ben@example.org", "canoe-2026", 1);
        // Synchronized because progress callbacks and the test's later read of the list need not
        // run on the same thread.
        List<Integer> progress = Collections.synchronizedList(new ArrayList<>());
        Box<UploadResponse> upload = new Box<>();
        // A blank 640×480 bitmap is uploaded for album 202, whose id is passed here as a string.
        ImageAssetService.uploadImage(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888), "202", new ApiServiceCallbackWithProgress<UploadResponse>() {
            @Override
            public void progress(int percent) {
                // on the main thread, where a screen shows it
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                progress.add(percent);
            }

            @Override
            public void result(UploadResponse response, ApiServiceErrorInfo error) {
                upload.set(response, error);
            }
        });
        assertNull(upload.await().error);
        // Only the last reported percent is checked, and it must be 100.
        assertEquals(100, (int) progress.get(progress.size() - 1));

        Album campfire = album(202);
        Box<Album> added = new Box<>();
        // The upload alone does not add the image to the album; addImage with the returned URL and
        // the same 640×480 size does, after which the album holds four assets with the new one
        // last, credited to the logged-in member.
        AlbumManager.addImage(upload.value.url, 640, 480, campfire, new ApiServiceCallback<Album>() {
            @Override
            public void result(Album album, ApiServiceErrorInfo error) {
                added.set(album, error);
            }
        });
        assertEquals(4, added.await().value.imageAssets.size());
        assertEquals(upload.value.url, album(202).imageAssets.get(3).getSourceUrlString());
        assertEquals("Ben", album(202).imageAssets.get(3).user.firstName);
    }

    @Test
    public void childrenWithAFacePhoto() {
        login("ann@example.org", "lake-2026", 1);
        // member() loads the current member before any child call; its return value is not used.
        member();
        Child leo = new Child();
        leo.firstName = "Leo";
        leo.lastName = "Levin";
        Box<Child> saved = new Box<>();
        // A new Child carries no id; the saved child comes back with a positive server-assigned id
        // that every call below uses.
        MembersManager.addOrUpdateChild(leo, new ApiServiceCallback<Child>() {
            @Override
            public void result(Child child, ApiServiceErrorInfo error) {
                saved.set(child, error);
            }
        });
        int id = saved.await().value.id;
        assertTrue(id > 0);

        Box<ImageAsset> image = new Box<>();
        // A 200×200 bitmap is attached as the child's face image; getChildren then lists it as the
        // first face detection sample of the first child.
        MembersManager.addChildImage(id, Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888), new ApiServiceCallback<ImageAsset>() {
            @Override
            public void result(ImageAsset asset, ApiServiceErrorInfo error) {
                image.set(asset, error);
            }
        });
        assertNull(image.await().error);

        Box<List<Child>> children = new Box<>();
        MembersManager.getChildren(new ApiServiceCollectionCallback<Child>() {
            @Override
            public void result(List<Child> list, ApiServiceErrorInfo error) {
                children.set(list, error);
            }
        });
        assertEquals(image.value.id, children.await().value.get(0).faceDetectionSamples.get(0).id);

        Box<GenericJsonSerializableObject> deleted = new Box<>();
        MembersManager.deleteChild(id, new ApiServiceCallback<GenericJsonSerializableObject>() {
            @Override
            public void result(GenericJsonSerializableObject object, ApiServiceErrorInfo error) {
                deleted.set(object, error);
            }
        });
        assertNull(deleted.await().error);
        Box<Child> gone = new Box<>();
        MembersManager.getChild(id, new ApiServiceCallback<Child>() {
            @Override
            public void result(Child child, ApiServiceErrorInfo error) {
                gone.set(child, error);
            }
        });
        // After the delete, the lookup fails with 404 in responseCode rather than returning null
        // without an error.
        assertEquals(404, gone.await().error.responseCode);
    }

    @Test
    public void directoryDepartmentsLinksSponsorsAndIndustries() {
        login("ann@example.org", "lake-2026", 1);
        Box<List<Member>> directory = new Box<>();
        OrganizationManager.getMembers(null, new ApiServiceCollectionCallback<Member>() {
            @Override
            public void result(List<Member> members, ApiServiceErrorInfo error) {
                directory.set(members, error);
            }
        });
        // The directory for organization 1 lists two members, and the first department below has
        // two contacts.
        assertEquals(2, directory.await().value.size());

        Box<List<Department>> departments = new Box<>();
        OrganizationManager.getDepartments(new ApiServiceCollectionCallback<Department>() {
            @Override
            public void result(List<Department> list, ApiServiceErrorInfo error) {
                departments.set(list, error);
            }
        });
        assertEquals(2, departments.await().value.get(0).contacts.size());

        Box<List<Link>> links = new Box<>();
        OrganizationService.getLinks(new ApiServiceCollectionCallback<Link>() {
            @Override
            public void result(List<Link> list, ApiServiceErrorInfo error) {
                links.set(list, error);
            }
        });
        assertEquals("Packing List", links.await().value.get(0).name);

        Box<Organization> organization = new Box<>();
        // The organization is loaded and awaited first, its result unchecked, so the sponsors call
        // runs after it has finished.
        OrganizationManager.getOrganization(false, null, new ApiServiceCallback<Organization>() {
            @Override
            public void result(Organization value, ApiServiceErrorInfo error) {
                organization.set(value, error);
            }
        });
        organization.await();
        Box<Organization> sponsors = new Box<>();
        OrganizationManager.getOrganizationSponsors(new ApiServiceCallback<Organization>() {
            @Override
            public void result(Organization value, ApiServiceErrorInfo error) {
                sponsors.set(value, error);
            }
        });
        assertEquals("Greenfield Bank", sponsors.await().value.sponsorCategories.get(0).sponsors.get(0).name);

        // industries that fail to load say so, and load on the next call
        ApiConstants.Services.baseURL = "http://127.0.0.1:1/";
        Box<List<Industry>> lost = new Box<>();
        // A failed load must leave nothing stale behind: the second call, with the URL restored,
        // fetches all four industries, and getIndustriesForIds then returns the one with id 4
        // directly, with no callback.
        IndustriesManager.getIndustries(new ApiServiceCollectionCallback<Industry>() {
            @Override
            public void result(List<Industry> list, ApiServiceErrorInfo error) {
                lost.set(list, error);
            }
        });
        assertNotNull(lost.await().error);
        ApiConstants.Services.baseURL = server.baseUrl();
        Box<List<Industry>> industries = new Box<>();
        IndustriesManager.getIndustries(new ApiServiceCollectionCallback<Industry>() {
            @Override
            public void result(List<Industry> list, ApiServiceErrorInfo error) {
                industries.set(list, error);
            }
        });
        assertEquals(4, industries.await().value.size());
        assertEquals("Technology", IndustriesManager.getIndustriesForIds(Arrays.asList(4)).get(0).name);
    }

    @Test
    public void registerThenLogInAndForgotPassword() {
        Box<SimpleRegisterResult> registered = new Box<>();
        // registerStatus is a format string with one %s; filled with the address, the sentence
        // must end with the address and a full stop.
        LoginManager.registerUser("zoe@example.org", "secret-1", new ApiServiceCallback<SimpleRegisterResult>() {
            @Override
            public void result(SimpleRegisterResult result, ApiServiceErrorInfo error) {
                registered.set(result, error);
            }
        });
        assertTrue(String.format(registered.await().value.registerStatus, "zoe@example.org").endsWith("zoe@example.org."));
        // The self-registered account can log in at once, here with organization id 0.
        login("zoe@example.org", "secret-1", 0);

        Box<Member> withCode = new Box<>();
        // Arguments are e-mail, first name, last name, phone, password and registration code; with
        // a valid code the member comes back with registerStatus still unformatted, and the
        // account can log in to organization 1.
        LoginManager.registerAndAddUser("yael@example.org", "Yael", "Gold", "413-555-7000", "secret-2", "shalom2026", new ApiServiceCallback<Member>() {
            @Override
            public void result(Member member, ApiServiceErrorInfo error) {
                withCode.set(member, error);
            }
        });
        assertEquals("Yael", withCode.await().value.firstName);
        assertEquals("Your account %s is ready. You can log in now.", withCode.value.registerStatus);
        login("yael@example.org", "secret-2", 1);
        assertEquals(1, LocalCacheManager.getOrganizationId());

        Box<Member> badCode = new Box<>();
        LoginManager.registerAndAddUser("sam@example.org", "Sam", "Ray", "", "secret-3", "WRONG", new ApiServiceCallback<Member>() {
            @Override
            public void result(Member member, ApiServiceErrorInfo error) {
                badCode.set(member, error);
            }
        });
        // A wrong registration code fails with the server's validation message and no member.
        assertEquals("The registration code is not valid.", badCode.await().error.errorMessage);

        Box<GenericJsonSerializableObject> forgot = new Box<>();
        LoginManager.forgotPassword("ben@example.org", new ApiServiceCallback<GenericJsonSerializableObject>() {
            @Override
            public void result(GenericJsonSerializableObject object, ApiServiceErrorInfo error) {
                forgot.set(object, error);
            }
        });
        // The reset succeeds with no error, and the server has recorded exactly one reset request,
        // for that address.
        assertNull(forgot.await().error);
        assertEquals(Arrays.asList("ben@example.org"), server.passwordResets);
    }

    @Test
    public void pushTokenAndStatisticsReachTheServer() {
        login("ben@example.org", "canoe-2026", 1);
        // The push token and statistics are sent in the background with no callback, so waitFor
        // polls the server's records until they show up.
        PushNotificationManager.updatePnsToken("device-token-1");
        waitFor(() -> server.deviceTokens("ben@example.org").contains("device-token-1"));

        StatisticsManager.logEvent(StatisticsManager.ActionType.AlbumViewed, 202, "Source", "test");
        // Two actions are expected: the Login action from the log-in, then the AlbumViewed event
        // with its id and its one extra key-value pair serialized as a JSON object string.
        waitFor(() -> server.userActions.size() == 2);
        assertEquals(StatisticsManager.ActionType.Login.getValue(), server.userActions.get(0).get("ActionType").getAsInt());
        assertEquals(202, server.userActions.get(1).get("AdditionalDataId").getAsInt());
        assertEquals("{\"Source\":\"test\"}", server.userActions.get(1).get("AdditionalDataJson").getAsString());

        // without a network the statistic is dropped, not thrown: the next one sent online comes right after the last
        ConnectivityManager connectivity = (ConnectivityManager) AppContext.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved, removed through Robolectric's shadow for one logEvent call
        // and then put back, so the offline event for album 202 never arrives and the third server
        // record is album 203.
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        StatisticsManager.logEvent(StatisticsManager.ActionType.AlbumViewed, 202);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        StatisticsManager.logEvent(StatisticsManager.ActionType.AlbumViewed, 203);
        waitFor(() -> server.userActions.size() == 3);
        assertEquals(203, server.userActions.get(2).get("AdditionalDataId").getAsInt());
    }

    @Test
    public void localCacheKeepsTheEmailAndWelcomeScreensAcrossALogOut() {
        login("ben@example.org", "canoe-2026", 1);
        member();
        // A welcome screen flag and a theme colour are changed before logging out, to see which
        // cached values logOut resets.
        LocalCacheManager.setShowWelcomeScreen("1");
        ThemeManager.currentTheme.navBarColor = Color.RED;

        // logOut clears both tokens, the organization and member ids, the current member and the
        // theme, whose nav bar colour returns to a new ApplicationTheme's default; the e-mail and
        // the welcome screen flag for key "1" survive.
        LoginManager.logOut();
        assertEquals("", LocalCacheManager.getAccessToken());
        assertEquals("", LocalCacheManager.getRefreshToken());
        assertEquals(0, LocalCacheManager.getOrganizationId());
        assertEquals(0, LocalCacheManager.getMemberId());
        assertNull(MembersManager.getCurrentMember());
        assertEquals(new ApplicationTheme().navBarColor, ThemeManager.currentTheme.navBarColor);
        assertEquals("ben@example.org", LocalCacheManager.getEmail());
        assertTrue(LocalCacheManager.getShowWelcomeScreen("1"));
    }

    /**
     * Loads the current member and fails the test on any error.
     */
    private Member member() {
        Box<Member> box = new Box<>();
        MembersManager.getMember(null, new ApiServiceCallback<Member>() {
            @Override
            public void result(Member member, ApiServiceErrorInfo error) {
                box.set(member, error);
            }
        });
        assertNull(box.await().error);
        return box.value;
    }

    /**
     * Returns one page of the news feed without checking the error.
     */
    private List<NewsEvent> feed(int page) {
        Box<List<NewsEvent>> box = new Box<>();
        NewsEventsManager.getFeed(page, null, new ApiServiceCollectionCallback<NewsEvent>() {
            @Override
            public void result(List<NewsEvent> list, ApiServiceErrorInfo error) {
                box.set(list, error);
            }
        });
        return box.await().value;
    }

    private List<Event> events() {
        Box<List<Event>> box = new Box<>();
        // The end is 45 days ahead: 45L × 24 × 3600 × 1000 = 3,888,000,000 ms, which is computed
        // as long because it exceeds int's maximum of 2,147,483,647.
        EventsManager.getEvents(new Date(), new Date(System.currentTimeMillis() + 45L * 24 * 3600 * 1000), null, new ApiServiceCollectionCallback<Event>() {
            @Override
            public void result(List<Event> list, ApiServiceErrorInfo error) {
                box.set(list, error);
            }
        });
        return box.await().value;
    }

    /**
     * One callback serves both directions; the box goes back whole so callers can check either the
     * event or the error.
     */
    private Box<Event> changeMyEvent(Event event, boolean add) {
        Box<Event> box = new Box<>();
        ApiServiceCallback<Event> callback = new ApiServiceCallback<Event>() {
            @Override
            public void result(Event value, ApiServiceErrorInfo error) {
                box.set(value, error);
            }
        };
        if (add) EventsManager.addToUserEvents(AppContext.context, event, false, callback);
        else EventsManager.removeFromUserEvents(AppContext.context, event, false, callback);
        return box.await();
    }

    /**
     * Loads one album by id and fails the test on an error; the tests above use id 0 for the root
     * and -1 for favourites.
     */
    private Album album(int id) {
        Box<Album> box = new Box<>();
        AlbumManager.getAlbumDetails(id, new ApiServiceCallback<Album>() {
            @Override
            public void result(Album album, ApiServiceErrorInfo error) {
                box.set(album, error);
            }
        });
        assertNull(box.await().error);
        return box.value;
    }
}
