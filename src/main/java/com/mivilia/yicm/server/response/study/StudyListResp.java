/*
 * Holds a list of course entries in data. Each entry repeats the img, name, subname and addtime
 * fields of CourseDetailsResp.Data and adds an id, but carries no content.
 */
package com.mivilia.yicm.server.response.study;

import com.mivilia.yicm.server.response.Response;

import java.util.List;

/**
 * 学习课程列表
 */
public class StudyListResp extends Response {

    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    /**
     * subname is the teacher's name.
     */
    public class Data {

        private String id;
        private String img;
        private String name;
        private String subname;
        /**
         * Kept as a string; no date parsing happens here.
         */
        private String addtime;

        public String getId() {
            return id;
        }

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
    }
}
