/*
 * Tracks which database row ids are currently handed out for transfer, keyed by message key, and
 * turns them into an SQL fragment that keeps those rows out of the next polling query. Each key
 * holds one id at a time: add rejects a key already present, remove rejects a missing one, and
 * removeIfContains accepts either case.
 */
package com.quamevel.tigris.messagestores.database;

import com.quamevel.tigris.messagestores.base.MessageKey;

import java.util.HashMap;

class DatabaseIdSearchLock {

    public void add(MessageKey key, int id) {
        if (_locks.containsKey(key)) throw new IllegalStateException("The database key is already in the search lock set.");
        _locks.put(key, id);
    }

    public void remove(MessageKey key) {
        if (!_locks.containsKey(key)) throw new IllegalStateException("The database key is not in the search lock set.");
        _locks.remove(key);
    }

    public void removeIfContains(MessageKey key) {
        if (_locks.containsKey(key)) remove(key);
    }

    public boolean contains(MessageKey key) {
        return _locks.containsKey(key);
    }

    /**
     * Returns an empty string when nothing is locked; otherwise the fragment starts with AND so
     * callers can append it to an existing condition, e.g. ids 7 and 9 give "AND Id NOT IN (7,
     * 9)".
     */
    public String whereExpression() {
        if (_locks.size() == 0) return "";
        StringBuilder sb = new StringBuilder();
        sb.append("AND Id NOT IN (");
        boolean isFirst = true;
        for (Integer id : _locks.values()) {
            if (isFirst == false) { sb.append(", "); } else { isFirst = false; }
            sb.append(id.toString());
        }
        sb.append(")");
        return sb.toString();
    }

    HashMap<MessageKey, Integer> _locks = new HashMap<>();
}
