package com.veltedor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Welcome.SplashActivity;
import com.veltedor.testing.ServerTest;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (see README): the replacement API server and the app under Robolectric, from AppContext
 * and SplashActivity, each activity built from the intent that the one before started, as Android
 * would. It logs in as a member of the server's data (-Dstart.email, -Dstart.password), prints the
 * visible text of each screen it reaches and saves each as a PNG under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ServerTest {
    private int screenNumber;

    @Test
    public void start() throws IOException {
        show(launch(new Intent(AppContext.context, SplashActivity.class)), "Splash");
        Activity screen = launch(nextStarted());
        ((EditText) screen.findViewById(R.id.emailEditText)).setText(System.getProperty("start.email", "ben@example.org"));
        ((EditText) screen.findViewById(R.id.passwordEditText)).setText(System.getProperty("start.password", "canoe-2026"));
        show(screen, "LogIn");
        screen.findViewById(R.id.loginButton).performClick();

        screen = launch(nextStarted());
        if (screen.findViewById(R.id.listView) != null && screen.findViewById(R.id.buttonContinue) == null) {
            show(screen, "SelectOrganization");
            ((android.widget.ListView) screen.findViewById(R.id.listView)).performItemClick(null, 0, 0);
            screen = launch(nextStarted());
        }
        if (screen.findViewById(R.id.buttonContinue) != null) {
            show(screen, "Welcome");
            screen.findViewById(R.id.buttonContinue).performClick();
            screen = launch(nextStarted());
        }
        String[] tabs = {"News", "Events", "Photos", "Contacts", "More"};
        int[] buttons = {R.id.newsTabButton, R.id.eventsTabButton, R.id.photosTabButton, R.id.contactsTabButton, R.id.moreTabButton};
        for (int i = 0; i < tabs.length; i++) {
            screen.findViewById(buttons[i]).performClick();
            show(screen, tabs[i]);
        }
    }

    /** Lets the screen's requests and images come in, then prints its text and saves its picture. */
    private void show(Activity activity, String name) throws IOException {
        long end = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > end);
        View root = activity.getWindow().getDecorView();
        List<String> lines = new ArrayList<>();
        collectText(root, lines);
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        for (String line : lines) System.out.println("   " + line);

        File folder = new File("target/screens");
        folder.mkdirs();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File(folder, String.format("%02d-%s.png", ++screenNumber, name)))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private static void collectText(View view, List<String> lines) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            lines.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectText(((ViewGroup) view).getChildAt(i), lines);
        }
    }
}
