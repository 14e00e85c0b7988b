/*
 * Starts the back office through Host and prints the activation address of each terminal in its
 * data. It then builds the launcher activity through its full lifecycle, prints the visible part
 * of its view tree and renders the decor view into target/screen.png. Native graphics mode is what
 * makes the drawing into the bitmap produce real pixels.
 */
package com.quamevel.envoywymap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quamevel.backoffice.BackOffice;
import com.quamevel.backoffice.BackOfficeData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: {@code mvn -q test -Dtest=Launch}. Starts the back-office stand-ins and prints the activation address
 * of each terminal they know, opens the launcher screen as Android would, prints its views and saves
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        BackOffice backOffice = Host.start();
        for (BackOfficeData.Terminal terminal : backOffice.data.terminals) {
            System.out.println("Activation address of terminal " + terminal.hostNumber + ": " + backOffice.activation.address(terminal.hostNumber));
        }
        // setup() takes the activity through create, start, resume and making it visible, so the
        // decor view is attached and laid out before it is measured.
        FullscreenActivity activity = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
        Host.idle();

        View decor = activity.getWindow().getDecorView();
        print(decor, "");
        // The bitmap takes the decor view's laid-out size. createBitmap throws if either side is
        // zero, so the view must have been laid out.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }

    /**
     * Walks the tree depth first, adding two spaces of indent per level. A view that is INVISIBLE
     * or GONE is skipped together with its whole subtree.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Prints the id's entry name, such as "activate_button" for R.id.activate_button; a view
        // without an id prints none.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        // Buttons and EditTexts are TextViews too, so their text is printed as well.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
