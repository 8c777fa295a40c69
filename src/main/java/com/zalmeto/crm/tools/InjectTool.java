/*
 * Fills annotated fields by reflection. injectFieldsNotView builds objects for @Inject fields,
 * taking the class from @ImplementedBy when present and using a no-arg or (Context) constructor.
 * injectCotentView sets the layout from @ContentView. injectViews finds each @InjectView id in an
 * Activity or View, assigns it, and makes the target the click listener when @SetOnclickToThis is
 * true. Field scans walk from the concrete class up through its superclasses and stop at android.,
 * java. or javax. classes.
 */
package com.zalmeto.crm.tools;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.annotation.ImplementedBy;
import com.zalmeto.crm.annotation.Inject;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.annotation.SetOnclickToThis;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 注解注入工具: @Inject, @ContentView, @InjectView, @SetOnclickToThis
 */
public class InjectTool {

    /**
     * 注入 @Inject 标注的非 View 字段. 在 super.onCreate 之前调用
     * 无法构造的类型(View, 没有无参或(Context)构造方法的类)跳过
     */
    public static void injectFieldsNotView(Object target) {
        // The (Context) constructor fallback is only available when the target itself is a
        // Context, such as an Activity.
        Context context = target instanceof Context ? (Context) target : null;
        for (Field field : getFields(target.getClass())) {
            if (!field.isAnnotationPresent(Inject.class)) {
                continue;
            }
            Class<?> type = field.getType();
            // View fields are left for injectViews.
            if (View.class.isAssignableFrom(type)) {
                continue;
            }
            try {
                field.setAccessible(true);
                // A field that already holds a value is kept, so calling this twice does not
                // replace objects.
                if (field.get(target) != null) {
                    continue;
                }
                Object value = newInstance(type, context);
                if (value != null) {
                    field.set(target, value);
                }
            } catch (Exception e) {
                Logger.i("InjectTool", "inject skipped: " + field.getName() + " " + e);
            }
        }
    }

    /**
     * 读取具体类上的 @ContentView 并设置布局
     */
    public static void injectCotentView(Activity activity) {
        ContentView contentView = activity.getClass().getAnnotation(ContentView.class);
        // Without the annotation nothing is set, and the activity has to set its own layout.
        if (contentView != null) {
            activity.setContentView(contentView.value());
        }
    }

    /**
     * target 为 Activity 时在其中查找, 为 View 时在该 View 中查找
     */
    public static void injectViews(Object target) {
        if (target instanceof Activity || target instanceof View) {
            // The target searches its own view tree; other target types are ignored.
            injectViewsFrom(target, target);
        }
    }

    /**
     * 在 source 中查找 View, 注入到 target 的字段
     */
    public static void injectViews(Activity source, Object target) {
        injectViewsFrom(source, target);
    }

    private static void injectViewsFrom(Object source, Object target) {
        for (Field field : getFields(target.getClass())) {
            InjectView injectView = field.getAnnotation(InjectView.class);
            if (injectView == null) {
                continue;
            }
            View view = findView(source, injectView.value());
            // A missing id leaves the field untouched, with no error.
            if (view == null) {
                continue;
            }
            try {
                field.setAccessible(true);
                field.set(target, view);
            } catch (IllegalAccessException e) {
                // Unlike @Inject failures, a view that cannot be assigned stops with a
                // RuntimeException, e.g. a TextView found for an ImageView field.
                throw new RuntimeException("cannot inject view into " + field, e);
            } catch (IllegalArgumentException e) {
                throw new RuntimeException("view " + view.getClass().getName() + " does not fit " + field, e);
            }
            SetOnclickToThis setOnclick = field.getAnnotation(SetOnclickToThis.class);
            // Only targets that implement View.OnClickListener are wired; for other targets the
            // annotation has no effect.
            if (setOnclick != null && setOnclick.value() && target instanceof View.OnClickListener) {
                view.setOnClickListener((View.OnClickListener) target);
            }
        }
    }

    private static Object newInstance(Class<?> type, Context context) throws Exception {
        ImplementedBy implementedBy = type.getAnnotation(ImplementedBy.class);
        Class<?> clazz = implementedBy != null ? implementedBy.value() : type;
        // Interfaces without @ImplementedBy, and abstract or primitive types, produce null, so the
        // field is skipped.
        if (clazz.isPrimitive() || clazz.isInterface() || Modifier.isAbstract(clazz.getModifiers())) {
            return null;
        }
        Constructor<?> constructor;
        try {
            // getConstructor finds only public constructors, so a class whose no-arg constructor
            // is not public falls through to the Context attempt.
            constructor = clazz.getConstructor();
            return constructor.newInstance();
        } catch (NoSuchMethodException e) {
            // 再尝试 (Context) 构造方法
        }
        if (context == null) {
            return null;
        }
        try {
            constructor = clazz.getConstructor(Context.class);
            return constructor.newInstance(context);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /**
     * 由子类到父类的所有声明字段, 到 android/java 框架类为止
     */
    private static List<Field> getFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        // Fields of framework superclasses such as Activity are never scanned. A field that hides
        // a same-named parent field is listed along with the parent's field.
        while (clazz != null && !isFrameworkClass(clazz)) {
            for (Field field : clazz.getDeclaredFields()) {
                fields.add(field);
            }
            clazz = clazz.getSuperclass();
        }
        return fields;
    }

    private static boolean isFrameworkClass(Class<?> clazz) {
        String name = clazz.getName();
        return name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax.");
    }

    private static View findView(Object source, int id) {
        if (source instanceof Activity) {
            return ((Activity) source).findViewById(id);
        }
        // Any source that is not an Activity is cast to View; injectViews(Object) only passes an
        // Activity or a View.
        return ((View) source).findViewById(id);
    }
}
