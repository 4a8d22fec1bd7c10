/*
 * Gson fills these classes from one page of search results. Each result gives an id and the URL of
 * its small fixed-width image, and the page also carries paging counts and a status message.
 */
package video.effect.onetouch.maker.trend.bean;

import java.util.List;

/**
 * The Giphy search response, read by Gson; the field names are the JSON keys.
 */
public class JsonData {

    /**
     * Gson leaves a field at null or 0 when its key is missing, so callers should check each link
     * of getImages().getFixed_width_small().getUrl().
     */
    private List<DataBean> data;
    private PaginationBean pagination;
    private MetaBean meta;

    public List<DataBean> getData() {
        return data;
    }

    public PaginationBean getPagination() {
        return pagination;
    }

    public MetaBean getMeta() {
        return meta;
    }

    public static class PaginationBean {
        /**
         * total_count is the number of matches overall, and offset is the position of this page's
         * first result among them.
         */
        private int total_count;
        private int offset;

        public int getTotal_count() {
            return total_count;
        }

        public int getOffset() {
            return offset;
        }
    }

    public static class MetaBean {
        private String msg;

        public String getMsg() {
            return msg;
        }
    }

    public static class DataBean {
        private String id;
        private ImagesBean images;

        public String getId() {
            return id;
        }

        public ImagesBean getImages() {
            return images;
        }

        public static class ImagesBean {
            private FixedWidthSmallBean fixed_width_small;

            public FixedWidthSmallBean getFixed_width_small() {
                return fixed_width_small;
            }

            public static class FixedWidthSmallBean {
                private String url;

                public String getUrl() {
                    return url;
                }
            }
        }
    }
}
