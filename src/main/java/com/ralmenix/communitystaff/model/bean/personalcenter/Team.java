/*
 * Response type extending ResponseJson with two lists, one of workers and one of leader types,
 * each leader type being a read-only id and name pair.
 */
package com.ralmenix.communitystaff.model.bean.personalcenter;

import com.ralmenix.communitystaff.model.bean.taskcenter.Worker;
import com.ralmenix.communitystaff.uums.response.ResponseJson;

import java.util.List;

public class Team extends ResponseJson {
    private List<Worker> peopleList;
    private List<LeaderType> leaderTypeList;

    public List<Worker> getPeopleList() {
        return peopleList;
    }

    public List<LeaderType> getLeaderTypeList() {
        return leaderTypeList;
    }

    /**
     * Static nested, so it can be created without a Team instance.
     */
    public static class LeaderType {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
