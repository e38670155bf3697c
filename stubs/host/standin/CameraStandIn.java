/*
 * Stand-in for the phone's camera on the Robolectric host. It is Robolectric's own camera, but a
 * picture is the JPEG file that the system property "camera.picture" names, with the GPS
 * parameters that the app set written into its EXIF, as a camera does.
 */
package standin;

import android.hardware.Camera;
import android.media.ExifInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera {
	public static final String PICTURE_PROPERTY = "camera.picture";

	@RealObject
	private Camera camera;

	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		if (shutter != null) {
			shutter.onShutter();
		}
		if (jpeg == null) {
			return;
		}
		try {
			File shot = File.createTempFile("shot", ".jpg");
			Files.copy(new File(System.getProperty(PICTURE_PROPERTY)).toPath(), shot.toPath(), StandardCopyOption.REPLACE_EXISTING);
			Camera.Parameters params = camera.getParameters();
			ExifInterface exif = new ExifInterface(shot.getPath());
			String latitude = params.get("gps-latitude");
			String longitude = params.get("gps-longitude");
			String altitude = params.get("gps-altitude");
			if (latitude != null && longitude != null) {
				double lat = Double.parseDouble(latitude);
				double lng = Double.parseDouble(longitude);
				exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, toRational(lat));
				exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, lat < 0 ? "S" : "N");
				exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, toRational(lng));
				exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, lng < 0 ? "W" : "E");
			}
			if (altitude != null) {
				double alt = Double.parseDouble(altitude);
				exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, Math.round(Math.abs(alt) * 100) + "/100");
				exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, alt < 0 ? "1" : "0");
			}
			exif.saveAttributes();
			byte[] data = Files.readAllBytes(shot.toPath());
			shot.delete();
			jpeg.onPictureTaken(data, camera);
		} catch (IOException e) {
			throw new IllegalStateException("no picture at " + System.getProperty(PICTURE_PROPERTY), e);
		}
	}

	/**
	 * Degrees as EXIF writes them: degrees, minutes and seconds, each a rational.
	 */
	private static String toRational(double value) {
		long milliSeconds = Math.round(Math.abs(value) * 3600000);
		return milliSeconds / 3600000 + "/1," + milliSeconds / 60000 % 60 + "/1," + milliSeconds % 60000 + "/1000";
	}
}
