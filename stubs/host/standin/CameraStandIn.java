/*
 * Stand-in for the phone's camera on the Robolectric host. It is Robolectric's own camera, but a
 * picture is the JPEG file that the system property "camera.picture" names, with the GPS
 * parameters that the app set written into its EXIF, as a camera does. As on a phone, camera 0
 * faces back and has a flash, camera 1 faces front and has none, and the parameters handed out
 * are a copy that counts only once setParameters takes it.
 */
package standin;

import android.hardware.Camera;
import android.media.ExifInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera {
	public static final String PICTURE_PROPERTY = "camera.picture";

	@RealObject
	private Camera camera;

	@Implementation
	@Override
	protected Camera.Parameters getParameters() {
		Camera.Parameters current = super.getParameters();
		if (ReflectionHelpers.<Integer>getField(this, "id") == 0) {
			current.set("flash-mode-values", "off,auto,on,torch");
		} else {
			current.remove("flash-mode");
			current.remove("flash-mode-values");
		}
		Camera.Parameters copy = ReflectionHelpers.callConstructor(Camera.Parameters.class, ClassParameter.from(Camera.class, camera));
		copy.unflatten(current.flatten());
		return copy;
	}

	/**
	 * A flash mode that the camera does not list fails, as it does on a phone.
	 */
	@Implementation
	@Override
	protected void setParameters(Camera.Parameters params) {
		List<String> flashModes = super.getParameters().getSupportedFlashModes();
		String flashMode = params.getFlashMode();
		if (flashMode != null && (flashModes == null || !flashModes.contains(flashMode))) {
			throw new RuntimeException("setParameters failed");
		}
		super.setParameters(params);
	}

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
