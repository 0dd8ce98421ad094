/*
 * Tests helpers used by the game. Point rotation must match Android's Matrix rotation, colour
 * offsets must clamp each component to 0..1 and return a new colour, and texture uploads must call
 * GL only when needed. SecurePreferences must store keys and values unreadable yet read them back.
 */
package com.lanvovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;

import com.elrador.NTUtils.ColorStruct;
import com.elrador.NTUtils.OpenGLTextureImage;
import com.elrador.NTUtils.SecurePreferences;
import com.elrador.NTUtils.Utils;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	Context context = RuntimeEnvironment.getApplication();

	@Test
	public void pointsTurnTheWayTheBarsAreDrawn() {
		PointF out = new PointF();
		for (float angle : new float[] { 90, 30, -135 }) {
			// Matrix.setRotate turns the same way as glRotatef once y points up.
			Matrix matrix = new Matrix();
			matrix.setRotate(angle, 2, 1);
			float[] point = { 5, 3 };
			matrix.mapPoints(point);
			// Example for 90 degrees: (5,3) is offset (3,2) from (2,1). Matrix turns that offset
			// to (-2,3), so both results must be (0,4).
			Utils.rotatePoint1AroundPoint2(5, 3, 2, 1, angle, out);
			assertEquals(point[0], out.x, 1e-4);
			assertEquals(point[1], out.y, 1e-4);
		}
	}

	@Test
	public void anOffsetColourStaysInRangeAndLeavesTheOriginal() {
		ColorStruct color = new ColorStruct(0.2f, 0.9f, 0.5f, 0.7f);
		// 0.2+0.3 gives r 0.5, and 0.9+0.3 clamps g to 1. For darker, 0.2-0.6 clamps r to 0,
		// 0.9-0.6 gives g 0.3, and alpha stays 0.7.
		ColorStruct lighter = color.addOffset(0.3f);
		ColorStruct darker = color.addOffset(-0.6f);
		assertEquals(0.5f, lighter.r, 1e-6);
		assertEquals(1f, lighter.g, 0);
		assertEquals(0f, darker.r, 0);
		assertEquals(0.3f, darker.g, 1e-6);
		assertEquals(0.7f, darker.a, 0);
		assertEquals(0.2f, color.r, 0);
		assertEquals(0.9f, color.g, 0);
	}

	@Test
	public void aTextureIsUploadedOnlyWhenNeeded() {
		Map<String, Integer> calls = new HashMap<>();
		// The proxy counts each GL10 call by method name and does nothing else.
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (proxy, method, args) -> {
			calls.merge(method.getName(), 1, Integer::sum);
			return null;
		});
		OpenGLTextureImage image = new OpenGLTextureImage(8, 8);
		// Running totals of gen and bind calls after each step. Step 1 repeats step 0's call and
		// adds nothing. Step 2 forces a rebind without a new texture. Step 3's different second
		// argument both generates and binds.
		int[][] expected = { { 1, 1 }, { 1, 1 }, { 1, 2 }, { 2, 3 } };
		for (int step = 0; step < 4; step++) {
			if (step == 2) image.textureNeedsCreation = true;
			image.createTexture(gl, step < 3 ? 1 : 2);
			assertEquals("step " + step, expected[step][0], (int) calls.getOrDefault("glGenTextures", 0));
			assertEquals("step " + step, expected[step][1], (int) calls.getOrDefault("glBindTexture", 0));
			// The flag is cleared after every call, forced or not.
			assertFalse(image.textureNeedsCreation);
		}
	}

	@Test
	public void securePreferencesKeepNothingInPlainText() {
		SecurePreferences preferences = new SecurePreferences(context, "secure", "secret", true);
		preferences.put("token", "abc123");
		assertEquals("abc123", preferences.getString("token", null));
		// A second instance with the same name and secret reads the value back.
		assertEquals("abc123", new SecurePreferences(context, "secure", "secret", true).getString("token", null));
		assertEquals("none", preferences.getString("missing", "none"));
		// The one raw entry holds neither the plain key nor the plain value.
		Map<String, ?> raw = context.getSharedPreferences("secure", Context.MODE_PRIVATE).getAll();
		assertEquals(1, raw.size());
		for (Map.Entry<String, ?> entry : raw.entrySet()) {
			assertFalse(entry.getKey().contains("token"));
			assertFalse(entry.getValue().toString().contains("abc123"));
		}
		preferences.removeValue("token");
		assertNull(preferences.getString("token", null));
		// Removing the value leaves the underlying preferences file empty.
		assertEquals(0, context.getSharedPreferences("secure", Context.MODE_PRIVATE).getAll().size());
	}
}
