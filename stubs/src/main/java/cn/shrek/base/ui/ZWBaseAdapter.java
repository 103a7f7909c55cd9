// Stand-in for the cn.shrek.base ZWBaseAdapter: rows inflated from the subclass's @Controller layoutId, with a holder whose View fields are found by idFormat ("?" = field name).
package cn.shrek.base.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import cn.shrek.base.annotation.Controller;

public abstract class ZWBaseAdapter<T, H extends ZWHolderBo> extends BaseAdapter {
    protected Context ctx;
    private final Class<H> holderClass;
    private final List<T> data = new ArrayList<T>();

    public ZWBaseAdapter(Context ctx, Class<H> holderClass, Collection<T> data) {
        this.ctx = ctx;
        this.holderClass = holderClass;
        setData(data);
    }

    public void setData(Collection<T> data) {
        this.data.clear();
        if (data != null) {
            this.data.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public abstract void optView(H holder, T source, int position);

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            Controller controller = getClass().getAnnotation(Controller.class);
            convertView = LayoutInflater.from(ctx).inflate(controller.layoutId(), parent, false);
            try {
                Constructor<?> ctor = holderClass.getDeclaredConstructors()[0]; // an inner class takes the adapter
                ctor.setAccessible(true);
                H holder = (H) (ctor.getParameterTypes().length == 0 ? ctor.newInstance() : ctor.newInstance(this));
                for (Field field : holderClass.getDeclaredFields()) {
                    if (View.class.isAssignableFrom(field.getType())) {
                        field.setAccessible(true);
                        field.set(holder, convertView.findViewById(ctx.getResources().getIdentifier(
                                controller.idFormat().replace("?", field.getName()), "id", ctx.getPackageName())));
                    }
                }
                convertView.setTag(holder);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        optView((H) convertView.getTag(), getItem(position), position);
        return convertView;
    }
}
