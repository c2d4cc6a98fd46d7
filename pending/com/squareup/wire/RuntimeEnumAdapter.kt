/*
 * Turns integers into constants of this enum class by reflection, keeping the looked-up method in
 * b0 so only the first y() call pays for the lookup.
 */
package com.squareup.wire

import enums.enumConstantFor
import java.lang.reflect.Method

/**
 * Enum adapter that resolves constants through the enum class's static `fromValue(int)` method.
 */
class RuntimeEnumAdapter<E : a0_2>(
  private val javaType: Class<E>,
  syntax: Syntax
) : d_2<E>(javaType.kotlin, syntax, enumConstantFor(javaType)) {
  private var b0: Method? = null

  constructor(javaType: Class<E>) : this(javaType, Syntax.PROTO_2)

  /**
   * Looks the method up only while b0 is null, so later calls reuse it; getMethod throws
   * NoSuchMethodException when the class has no public fromValue(int).
   */
  fun z(): Method {
    if (b0 == null) {
      b0 = javaType.getMethod("fromValue", Int::class.javaPrimitiveType)
    }
    return b0!!
  }

  override fun y(value: Int): E {
    return z().invoke(null, value) as E
  }

  override fun equals(other: Any?): Boolean {
    return (other is RuntimeEnumAdapter<*> && other.r() == r())
  }

  override fun hashCode(): Int {
    return r()?.hashCode() ?: 0
  }

  companion object
}
