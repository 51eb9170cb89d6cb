/*
 * Holds a ranking list: a latestUpdate string and a list of HoldsEntity entries, each a name and a
 * ratio.
 */
package cn.miravo.presenter.model;

import java.util.List;

public class StockRankingProtocol {

    private String latestUpdate;
    private List<HoldsEntity> holds;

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
        /**
         * ratio is text, not a number, so sorting or comparing by it needs parsing first; compared
         * as text, "10" sorts before "9".
         */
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
