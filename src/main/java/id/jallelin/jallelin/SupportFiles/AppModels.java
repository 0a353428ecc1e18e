/*
 * Plain data holders with public fields and no behaviour: a user, notifications, settings and
 * content items, where a Content carries its templates, a list of key/value PostMeta entries and a
 * list of further Content. No field is initialised, so every list and nested object starts as
 * null.
 */
package id.jallelin.jallelin.SupportFiles;

import java.util.ArrayList;

public class AppModels {
    static public class User {
        public int id;
        public String name;
        public String email;
        public String member_type;
    }

    static public class PostMeta {
        public String key;
        public String value;
    }

    /**
     * Option adds no fields, so it holds the same key/value pair as PostMeta under its own type,
     * which Setting.options requires.
     */
    static public class Option extends PostMeta {

    }

    static public class Notification {
        public String title;
        public String message;
        public String created_at;
    }

    static public class Setting {
        public ArrayList<Option> options;
        public ArrayList<Content> terms;
    }

    static public class Content {
        public int id;
        public String title;
        public String content;
        /**
         * Content lists itself, so items can form a tree of any depth.
         */
        public ArrayList<Content> post;
        public String summary;
        public String published_date;
        public String featured_image_path;
        public String icon_code;
        public PostTemplate post_template;
        public TermTemplate term_template;
        public ArrayList<PostMeta> post_meta;
    }

    static public class PostTemplate {
        public String name;
    }

    static public class TermTemplate {
        public String name;
    }


}
