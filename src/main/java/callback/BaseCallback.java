/*
 * convertResponse returns null when there is no body, and otherwise reads the body's character
 * stream with a new Gson on each call. The target type is the constructor's Type when one was
 * given, else the one typeArgument finds on the class chain.
 */
package callback;

import com.google.gson.Gson;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.base.Request;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

/**
 * Parses the JSON body with Gson into the type given to the constructor, or else into the type
 * argument of the subclass (e.g. HttpResult&lt;UserInfo&gt; for a JsonCallback&lt;HttpResult&lt;UserInfo&gt;&gt;).
 * OkGo's start and finish reach subclasses as onStart2 and onFinish2.
 */
public abstract class BaseCallback<T> extends AbsCallback<T> {
    private final Type type;

    public BaseCallback() {
        this.type = null;
    }

    public BaseCallback(Type type) {
        this.type = type;
    }

    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        if (body == null) return null;
        return new Gson().fromJson(body.charStream(), type != null ? type : typeArgument());
    }

    private Type typeArgument() {
        Class<?> current = getClass();
        // Walks up to the first class whose superclass carries type arguments. For B extends A
        // extends BaseCallback<Foo>, B's superclass A is plain, so the loop moves to A and returns
        // Foo. A subclass must therefore fix T with a concrete type or pass one to the
        // constructor.
        while (!(current.getGenericSuperclass() instanceof ParameterizedType)) {
            current = current.getSuperclass();
        }
        return ((ParameterizedType) current.getGenericSuperclass()).getActualTypeArguments()[0];
    }

    @Override
    public void onStart(Request<T, ? extends Request> request) {
        onStart2(request);
    }

    public void onStart2(Request<T, ? extends Request> request) {
    }

    @Override
    public void onFinish() {
        onFinish2();
    }

    public void onFinish2() {
    }
}
