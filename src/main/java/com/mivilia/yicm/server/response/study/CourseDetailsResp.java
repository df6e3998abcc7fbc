/*
 * Holds one course's detail in a read-only Data object; getData returns null when the reply
 * carries none.
 */
package com.mivilia.yicm.server.response.study;

import com.mivilia.yicm.server.response.Response;

/**
 * 课程详情
 */
public class CourseDetailsResp extends Response {

    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * content is rich text (HTML).
     */
    public class Data {

        private String img;
        private String name;
        /**
         * Kept apart from name; StudyListResp uses the same field for the teacher's name.
         */
        private String subname;
        /**
         * Kept as text and not parsed into a date.
         */
        private String addtime;
        private String content;

        public String getImg() {
            return img;
        }

        public String getName() {
            return name;
        }

        public String getSubname() {
            return subname;
        }

        public String getAddtime() {
            return addtime;
        }

        public String getContent() {
            return content;
        }
    }
}
