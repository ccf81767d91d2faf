/*
 * Marks a one-parameter receiver method for the action in value. The parameter type selects the
 * converter, and thread chooses the UI thread by default.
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
public @interface Response {
	public String value();
	public ResponseInvokThread thread() default ResponseInvokThread.UI_THREAD;
}
