// Stand-in for xUtils (com.lidroid.xutils): written from this app's calls.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Binds @ViewInject fields and @OnClick / @OnItemClick methods of a target (its class and its
 * own superclasses) to the views found under a root. Ids missing from the tree are skipped.
 */
public class ViewUtils {

	private ViewUtils() {
	}

	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	public static void inject(Object target, View root) {
		for (Class<?> c = target.getClass(); c != null && !isFramework(c); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject vi = field.getAnnotation(ViewInject.class);
				if (vi == null) {
					continue;
				}
				View view = root.findViewById(vi.value());
				// A missing view or one of another type leaves the field as it is.
				if (view != null && field.getType().isInstance(view)) {
					try {
						field.setAccessible(true);
						field.set(target, view);
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
			for (final Method method : c.getDeclaredMethods()) {
				OnClick onClick = method.getAnnotation(OnClick.class);
				if (onClick != null) {
					for (int id : onClick.value()) {
						View view = root.findViewById(id);
						if (view != null) {
							view.setOnClickListener(v -> invoke(target, method, v));
						}
					}
				}
				OnItemClick onItemClick = method.getAnnotation(OnItemClick.class);
				if (onItemClick != null) {
					for (int id : onItemClick.value()) {
						View view = root.findViewById(id);
						if (view instanceof AdapterView) {
							((AdapterView<?>) view).setOnItemClickListener(
									(parent, v, position, rowId) -> invoke(target, method, parent, v, position, rowId));
						}
					}
				}
			}
		}
	}

	private static boolean isFramework(Class<?> c) {
		String name = c.getName();
		return name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax.");
	}

	private static void invoke(Object target, Method method, Object... args) {
		try {
			method.setAccessible(true);
			method.invoke(target, args);
		} catch (InvocationTargetException e) {
			// The handler's own exception goes on as it was thrown.
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new IllegalStateException(cause);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
