/*
 * A mutable holder for one route. The static build factory fills it in, and each setter returns
 * the same object so calls can be chained.
 */
package com.lanrato.riversdk.router.annotation.model;

/**
 * A route: its path and group, the class it leads to, and the kind of that class.
 */
public class RouteMeta {

    /**
     * The four fields are null until they are set; build sets all four from its arguments.
     */
    private RouteType type;
    private Class<?> destination;
    private String path;
    private String group;

    public static RouteMeta build(RouteType type, Class<?> destination, String path, String group, Object extras) {
        RouteMeta meta = new RouteMeta();
        meta.setType(type);
        meta.setDestination(destination);
        meta.setPath(path);
        meta.setGroup(group);
        return meta;
    }

    public RouteType getType() {
        return type;
    }

    public RouteMeta setType(RouteType type) {
        this.type = type;
        return this;
    }

    public Class<?> getDestination() {
        return destination;
    }

    public RouteMeta setDestination(Class<?> destination) {
        this.destination = destination;
        return this;
    }

    public String getPath() {
        return path;
    }

    public RouteMeta setPath(String path) {
        this.path = path;
        return this;
    }

    public String getGroup() {
        return group;
    }

    public RouteMeta setGroup(String group) {
        this.group = group;
        return this;
    }
}
