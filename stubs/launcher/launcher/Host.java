// Part of the stand-in launcher (the host that runs the app in Robolectric). Robolectric's package manager
// doesn't answer the SDK-sandbox question that SDK 35's ActivityThread asks before it launches an embedded
// activity, so a TabActivity's tabs would stay empty: switch that SDK-sandbox feature off, as on a phone
// without one.
package launcher;

import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class Host {
	public static void allowTabActivities() throws ReflectiveOperationException {
		Field flags = Flags.class.getDeclaredField("FEATURE_FLAGS");
		flags.setAccessible(true);
		flags.set(null, Proxy.newProxyInstance(Host.class.getClassLoader(), new Class<?>[] { FeatureFlags.class },
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						return false;
					}
				}));
	}
}
