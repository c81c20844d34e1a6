package com.renrador.smandroid.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renrador.smandroid.AppScreens;
import com.renrador.smandroid.R;
import com.renrador.smandroid.data.AppDataTestSupport;
import com.renrador.smandroid.sharing.SMInstagramService;
import com.renrador.smandroid.ui.view.SMBannerView;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubs.AppApiServer;

/** A campus's information from Home's location button. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    @Before
    public void setUp() throws Exception {
        AppDataTestSupport.freshAppAndStandIn();
        // The static token is set to null through reflection so a value left by an earlier test in
        // the same JVM does not carry over. With no token, the follow row takes the sign-in path
        // that the last assertion of the first test expects.
        ReflectionHelpers.setStaticField(SMInstagramService.class, "instagramToken", null);
    }

    /**
     * Taps the view showing text, then takes the next intent the screen started off the shadow's
     * queue. Each call therefore sees only the intent its own tap produced, or null if the tap
     * started nothing.
     */
    private static Intent started(LocationActivity screen, String text) {
        AppScreens.click(screen.getWindow().getDecorView(), text);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void theLocationButtonShowsTheCampusWithMapFollowRowsAndWebsite() throws Exception {
        HomeActivity home = AppScreens.homeInRegion("1", "11");
        AppScreens.click(home.findViewById(R.id.home_event_list_contentHolder), "Location");
        final LocationActivity screen = AppScreens.next(home, LocationActivity.class);
        List<String> texts = AppScreens.texts(screen.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("North City", "Sun 9am, 11am", "The city campus", "1 Main St")));
        // Rows whose text is ">" are filtered out, so only the row labels are compared, and in
        // their order.
        assertEquals(Arrays.asList("Follow @northcity on Twitter", "Follow on Instagram", "Visit website"),
                AppScreens.texts(screen.findViewById(R.id.location_sociallist_container)).stream()
                        .filter(t -> !t.equals(">")).collect(java.util.stream.Collectors.toList()));

        final ImageView map = screen.findViewById(R.id.location_mapimage);
        // The map image fills in asynchronously, so the test waits for its drawable before reading
        // the recorded static-map requests. The first request must be centred on the campus
        // coordinates.
        AppScreens.until(() -> map.getDrawable() != null);
        assertTrue(AppApiServer.staticMaps().toString(), AppApiServer.staticMaps().get(0).startsWith("center=-33.8688,151.2093&"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.location_mapcontainer).getVisibility());

        // The address row starts a geo URI with a 0,0 origin, and the query carries
        // "lat,long(name)" encoded, here "-33.8688,151.2093(North City)".
        assertEquals("geo:0,0?q=" + Uri.encode("-33.8688,151.2093(North City)"), started(screen, "1 Main St").getDataString());
        assertEquals("http://localhost:8180/web/loc11", started(screen, "Visit website").getDataString());
        // following needs a sign-in first: the Instagram login page opens
        AppScreens.click(screen.getWindow().getDecorView(), "Follow on Instagram");
        // peek leaves the intent queued, so the get on the next line still finds it.
        AppScreens.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(WebViewActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCampusWithoutFollowIdsOrWebsiteHasNoFollowRows() throws Exception {
        HomeActivity home = AppScreens.homeInRegion("1", "11");
        // Location 21 belongs to another region than the one Home was opened in.
        SMBannerView.triggerAction(home.findViewById(R.id.home_event_list_contentHolder), "LOCATION", "21", home);
        LocationActivity screen = AppScreens.next(home, LocationActivity.class);
        assertTrue(AppScreens.texts(screen.getWindow().getDecorView()).contains("The bay campus"));
        // The container has no children at all, rather than holding rows that are hidden.
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.location_sociallist_container)).getChildCount());
    }
}
