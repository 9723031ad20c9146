// The README's start command: launches the app under Robolectric against the stub media server,
// prints the rhymes of the home screen and writes its picture to target/home-screen.png.
package com.brabelor.stubs;

import android.graphics.Bitmap;
import android.view.View;

import com.brabelor.myfavouritenurseryrhymes.MyFavouriteNurseryRhymesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
	@Test
	public void start() throws Exception {
		Device.start();
		MyFavouriteNurseryRhymesActivity home = Device.launch().get();
		if (!Device.waitFor(() -> MyFavouriteNurseryRhymesActivity.Rhymes != null))
			throw new AssertionError("no catalogue");
		for (int i = 0; i < MyFavouriteNurseryRhymesActivity.Rhymes.size(); i++)
			System.out.println("Rhyme " + i + ": " + MyFavouriteNurseryRhymesActivity.Rhymes.get(i).getRhymeName());
		View root = home.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/home-screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Home screen picture: target/home-screen.png");
	}
}
