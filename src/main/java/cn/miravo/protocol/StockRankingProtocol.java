/*
 * Holds a list of name and ratio pairs plus a latestUpdate string, all as text. ratio is a String,
 * so ordering or arithmetic on it needs parsing first.
 */
package cn.miravo.protocol;

import java.util.List;

public class StockRankingProtocol {


    /**
     * Null when absent, and the list passed to setHolds is kept by reference, not copied.
     */
    private List<HoldsEntity> holds;
    private String latestUpdate;

    public void setLatestUpdate(String latestUpdate) {
        this.latestUpdate = latestUpdate;
    }

    public void setHolds(List<HoldsEntity> holds) {
        this.holds = holds;
    }

    public String getLatestUpdate() {
        return latestUpdate;
    }

    public List<HoldsEntity> getHolds() {
        return holds;
    }

    public static class HoldsEntity {
        private String name;
        private String ratio;

        public void setName(String name) {
            this.name = name;
        }

        public void setRatio(String ratio) {
            this.ratio = ratio;
        }

        public String getName() {
            return name;
        }

        public String getRatio() {
            return ratio;
        }
    }
}
