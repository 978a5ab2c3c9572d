package com.netease.harrypotter.tw;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

public class ShareReflectUtil {
  /** The field of that name in the instance's class or a superclass, made accessible. */
  public static Field findField(Object instance, String name) throws NoSuchFieldException {
    for (Class<?> clazz = instance.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
      try {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        return field;
      } catch (NoSuchFieldException e) {
        // look in the superclass
      }
    }
    throw new NoSuchFieldException("Field " + name + " not found in " + instance.getClass());
  }

  /** The method of that name and parameter types in the instance's class or a superclass, made accessible. */
  public static Method findMethod(Object instance, String name, Class<?>... parameterTypes)
      throws NoSuchMethodException {
    for (Class<?> clazz = instance.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
      try {
        Method method = clazz.getDeclaredMethod(name, parameterTypes);
        method.setAccessible(true);
        return method;
      } catch (NoSuchMethodException e) {
        // look in the superclass
      }
    }
    throw new NoSuchMethodException("Method " + name + " with parameters " + Arrays.asList(parameterTypes)
        + " not found in " + instance.getClass());
  }

  /** Puts the extra elements in front of the array that the instance's field holds. */
  public static void expandFieldArray(Object instance, String fieldName, Object[] extraElements)
      throws NoSuchFieldException, IllegalAccessException {
    Field field = findField(instance, fieldName);
    Object[] original = (Object[]) field.get(instance);
    Object[] combined = (Object[]) Array.newInstance(original.getClass().getComponentType(),
        extraElements.length + original.length);
    System.arraycopy(extraElements, 0, combined, 0, extraElements.length);
    System.arraycopy(original, 0, combined, extraElements.length, original.length);
    field.set(instance, combined);
  }
}
