// Stand-in for Google+'s Person: the profile fields the app reads, each with its has* check. Tests
// make one with Person.Builder and sign it in with Plus.signInForTest.
package com.google.android.gms.plus.model.people;

/**
 * Person is a concrete class here, filled in through Builder, whereas in Google Play services
 * Person is an interface whose objects come from the library, so tests can build profiles that the
 * real API would only ever return.
 */
public class Person {

    private String id;
    private String displayName;
    private Image image;
    private Integer gender;
    private String birthday;
    private String currentLocation;
    private String language;

    private Person() {
    }

    public boolean hasId() {
        return id != null;
    }

    public String getId() {
        return id;
    }

    public boolean hasDisplayName() {
        return displayName != null;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean hasImage() {
        return image != null;
    }

    public Image getImage() {
        return image;
    }

    public boolean hasGender() {
        return gender != null;
    }

    public int getGender() {
        return gender;
    }

    public boolean hasBirthday() {
        return birthday != null;
    }

    public String getBirthday() {
        return birthday;
    }

    public boolean hasCurrentLocation() {
        return currentLocation != null;
    }

    public String getCurrentLocation() {
        return currentLocation;
    }

    public boolean hasLanguage() {
        return language != null;
    }

    public String getLanguage() {
        return language;
    }

    public static class Image {

        private final String url;

        public Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * Fields left unset read as absent (has* returns false). Gender codes: 0 male, 1 female,
     * 2 other.
     */
    public static class Builder {

        private final Person person = new Person();

        public Builder setId(String id) {
            person.id = id;
            return this;
        }

        public Builder setDisplayName(String displayName) {
            person.displayName = displayName;
            return this;
        }

        public Builder setImageUrl(String url) {
            person.image = new Image(url);
            return this;
        }

        public Builder setGender(int gender) {
            person.gender = gender;
            return this;
        }

        public Builder setBirthday(String birthday) {
            person.birthday = birthday;
            return this;
        }

        public Builder setCurrentLocation(String currentLocation) {
            person.currentLocation = currentLocation;
            return this;
        }

        public Builder setLanguage(String language) {
            person.language = language;
            return this;
        }

        public Person build() {
            return person;
        }
    }
}
