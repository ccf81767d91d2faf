/*
 * Marks a no-argument creator method whose value names the action and whose return value is the
 * lazily built request object.
 */
package cn.talnodex.fowlbreed.network;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Request {
	public String value();
}
