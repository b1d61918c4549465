package support.json.core.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/** Keeps a generic type for JSON: new TypeHolder<List<X>>(){}.getType(). */
public abstract class TypeHolder<T> {
    public Type getType() {
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
