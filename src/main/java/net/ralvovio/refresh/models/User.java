package net.ralvovio.refresh.models;

/**
 * The signed-in user, stored as JSON in preferences. getName returns the username given to the
 * constructor.
 */
public class User {
    private String id;
    private String level;
    /**
     * Serialized as "username" in the stored JSON, though the getter is getName.
     */
    private String username;
    private String token;
    private String age;

    public User(String id, String level, String username, String token, String age) {
        this.id = id;
        this.level = level;
        this.username = username;
        this.token = token;
        this.age = age;
    }

    public String getLevel() {
        return level;
    }

    /**
     * Changes this object only; the stored JSON keeps the old level until the user is saved again.
     */
    public void setLevel(String level) {
        this.level = level;
    }

    public String getName() {
        return username;
    }

    public String getToken() {
        return token;
    }

    public String getAge() {
        return age;
    }
}
