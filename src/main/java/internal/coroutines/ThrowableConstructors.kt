/*
 * Returns a constructor function per exception class, built with createConstructor the first time
 * a class is requested and reused afterward through ClassValue.
 */
package internal.coroutines

import org.codehaus.mojo.animal_sniffer.IgnoreJRERequirement

/**
 * Caches exception constructors per [Class] in a [ClassValue].
 */
@IgnoreJRERequirement
internal object ThrowableConstructors : ConstructorFactory() {

    private val constructorCache = object : ClassValue<(Throwable) -> Throwable>() {
        @Suppress("UNCHECKED_CAST")
        override fun computeValue(type: Class<*>): (Throwable) -> Throwable =
            (type as Class<out Throwable>).createConstructor()
    }

    override fun constructorFor(nativeClass: Class<out Throwable>): (Throwable) -> Throwable =
        constructorCache[nativeClass]
}
