/*
 * Invokes annotated methods reflectively and wraps each reflection failure in a RuntimeException
 * that keeps the cause.
 */
package cn.talnodex.fowlbreed.network;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NetUtil {
	private NetUtil(){
		
	}
	static Object invoke(Object reqCreater, Method target, Object...objects){
		// Forces access so the call works even when the method's class itself is not public.
		target.setAccessible(true);
		try {
			return target.invoke(reqCreater,objects);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			throw new RuntimeException("注解方法请设为public", e);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			throw new RuntimeException("方法参数错误，请检查：懒加载请求没有参数，接收者有一个参数但是请保证正确", e);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			throw new RuntimeException("方法抛错。", e);
		}
	}
}
