/*
 * Stand-in for the cn.shrek.base ZWBaseAdapter: a list adapter whose rows are inflated from the
 * subclass's @Controller layoutId; each row gets a holder (H) whose View fields are found by id
 * (the @Controller idFormat with "?" replaced by the field name), kept as the row's tag and passed to optView.
 */
package cn.shrek.base.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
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
        if (data != null) {
            this.data.addAll(data);
        }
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
        H holder;
        if (convertView == null) {
            Controller controller = getClass().getAnnotation(Controller.class);
            if (controller == null) {
                throw new IllegalStateException(getClass().getName() + " has no @Controller layout");
            }
            convertView = LayoutInflater.from(ctx).inflate(controller.layoutId(), parent, false);
            holder = createHolder(convertView, controller.idFormat());
            convertView.setTag(holder);
        } else {
            holder = (H) convertView.getTag();
        }
        optView(holder, getItem(position), position);
        return convertView;
    }

    private H createHolder(View row, String idFormat) {
        try {
            H holder;
            Constructor<H> ctor;
            boolean inner = holderClass.getEnclosingClass() != null && !Modifier.isStatic(holderClass.getModifiers());
            if (inner) {
                ctor = holderClass.getDeclaredConstructor(holderClass.getEnclosingClass());
                ctor.setAccessible(true);
                holder = ctor.newInstance(this);
            } else {
                ctor = holderClass.getDeclaredConstructor();
                ctor.setAccessible(true);
                holder = ctor.newInstance();
            }
            for (Class<?> c = holderClass; c != null && c != ZWHolderBo.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!View.class.isAssignableFrom(field.getType())) {
                        continue;
                    }
                    String name = idFormat.replace("?", field.getName());
                    int id = ctx.getResources().getIdentifier(name, "id", ctx.getPackageName());
                    field.setAccessible(true);
                    field.set(holder, id != 0 ? row.findViewById(id) : null);
                }
            }
            return holder;
        } catch (Exception e) {
            throw new RuntimeException("cannot create holder " + holderClass.getName(), e);
        }
    }
}
