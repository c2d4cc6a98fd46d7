/*
 * Keeps per-event-time counts of created and uploaded track events in three tables, picked by
 * upload type, and hands them out in batches marked by a sequence id. addCreateNum and
 * addUploadNum add to the open row for an event time, meaning the row whose sequence_id is 0, and
 * create that row when none exists. The three get methods give every open row a random UUID
 * sequence id, then return all rows that carry one. removeBalanceList deletes rows by event time
 * and sequence id. cleanOverdueBalance schedules deletion of rows older than WEEK.
 */
package app.balance

import android.content.ContentValues
import app.core.getLogger
import app.database.DatabaseWrapper
import app.database.TrackDatabase
import app.database.TrackDatabaseTransaction
import app.network.UploadType
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceHashCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceRealtimeCompleteness
import event.TrackEvent
import ntp.ConfigLoader
import query.QueryOptions
import java.util.UUID

internal class BalanceStorageImpl constructor(private val appId: Long, private val database: TrackDatabase) : BalanceStorage {

	companion object {
		const val TAG = "TrackBalance"

		/**
		 * WEEK is 7*24*60*60*1000 = 604,800,000 milliseconds, and it is subtracted straight from
		 * the scheduler's currentTime before being compared with event_time.
		 */
		private const val WEEK = 7 * 24 * 60 * 60 * 1000L
	}

	/**
	 * The lookup and the insert or update run in one transaction. Codes other than REALTIME and
	 * HASH use the general balance_completeness table.
	 */
	override fun addCreateNum(eventTime: Long, createNum: Long, uploadType: Int) {
		database.transaction(object : TrackDatabaseTransaction {
			override fun execute(db: DatabaseWrapper): Boolean {
				runCatching {
					val queryBalanceOptions = QueryOptions(selection = "event_time=$eventTime AND sequence_id=0")
					val balanceCompletenessList = db.query(queryBalanceOptions, when (uploadType) {
						UploadType.REALTIME.code -> BalanceRealtimeCompleteness::class.java
						UploadType.HASH.code -> BalanceHashCompleteness::class.java
						else -> BalanceCompleteness::class.java
					})
					// A null or empty result means there is no open row yet. Conflict-ignore
					// insertion leaves any row that already matches untouched instead of failing.
					if (balanceCompletenessList.isNullOrEmpty()) {
						val list = listOf(
							when (uploadType) {
								UploadType.REALTIME.code -> BalanceRealtimeCompleteness(eventTime = eventTime, createNum = createNum)
								UploadType.HASH.code -> BalanceHashCompleteness(eventTime = eventTime, createNum = createNum)
								else -> BalanceCompleteness(eventTime = eventTime, createNum = createNum)
							}
						)
						db.insert(list, DatabaseWrapper.InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT)
						getLogger().info(TAG, "appId=[$appId] uploadType=$uploadType insert [eventTime:$eventTime, createNum:$createNum]")
					} else {
						when (uploadType) {
							// The count is incremented in SQL rather than by writing back the
							// value that was read, so the stored total is a sum. For example,
							// create_num 5 plus createNum 3 gives 8.
							UploadType.REALTIME.code -> db.execSQL("UPDATE balance_realtime_completeness SET create_num=create_num+$createNum WHERE event_time=$eventTime AND sequence_id=0")
							UploadType.HASH.code -> db.execSQL("UPDATE balance_hash_completeness SET create_num=create_num+$createNum WHERE event_time=$eventTime AND sequence_id=0")
							else -> db.execSQL("UPDATE balance_completeness SET create_num=create_num+$createNum WHERE event_time=$eventTime AND sequence_id=0")
						}
						getLogger().info(TAG, "appId=[$appId] uploadType=$uploadType update [eventTime:$eventTime, createNum:$createNum]")
					}
				}.onFailure {
					getLogger().error(TAG, "appId=[$appId] uploadType=$uploadType insertCreateCompletenessBeanList exception:$it")
				}
				return true
			}
		})
	}

	/**
	 * Works the same way as addCreateNum but adds to upload_num. The new row sets only uploadNum.
	 */
	override fun addUploadNum(eventTime: Long, uploadNum: Long, uploadType: Int) {
		database.transaction(object : TrackDatabaseTransaction {
			override fun execute(db: DatabaseWrapper): Boolean {
				runCatching {
					val queryBalanceOptions = QueryOptions(selection = "event_time=$eventTime AND sequence_id=0")
					val balanceCompletenessList = db.query(queryBalanceOptions, when (uploadType) {
						UploadType.REALTIME.code -> BalanceRealtimeCompleteness::class.java
						UploadType.HASH.code -> BalanceHashCompleteness::class.java
						else -> BalanceCompleteness::class.java
					})
					if (balanceCompletenessList.isNullOrEmpty()) {
						val list = listOf(when (uploadType) {
							UploadType.REALTIME.code -> BalanceRealtimeCompleteness(eventTime = eventTime, uploadNum = uploadNum)
							UploadType.HASH.code -> BalanceHashCompleteness(eventTime = eventTime, uploadNum = uploadNum)
							else -> BalanceCompleteness(eventTime = eventTime, uploadNum = uploadNum)
						})
						db.insert(list, DatabaseWrapper.InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT)
						getLogger().info(TAG, "appId=[$appId] uploadType=$uploadType insert [eventTime:$eventTime, uploadNum:$uploadNum]")
					} else {
						when (uploadType) {
							UploadType.REALTIME.code -> db.execSQL("UPDATE balance_realtime_completeness SET upload_num=upload_num+$uploadNum WHERE event_time=$eventTime AND sequence_id=0")
							UploadType.HASH.code -> db.execSQL("UPDATE balance_hash_completeness SET upload_num=upload_num+$uploadNum WHERE event_time=$eventTime AND sequence_id=0")
							else -> db.execSQL("UPDATE balance_completeness SET upload_num=upload_num+$uploadNum WHERE event_time=$eventTime AND sequence_id=0")
						}
						getLogger().info(TAG, "appId=[$appId] uploadType=$uploadType update [eventTime:$eventTime, uploadNum:$uploadNum]")
					}
				}.onFailure {
					getLogger().error(TAG, "appId=[$appId] uploadType=$uploadType insertUploadCompletenessBeanList exception:$it")
				}
				return true
			}
		})
	}

	override fun getCompletenessList(): List<BalanceCompleteness>? {
		var list: List<BalanceCompleteness>? = null
		// Rows are stamped and read in one transaction, so the returned list includes the rows
		// stamped by this call. It also includes rows stamped by earlier calls that
		// removeBalanceList has not deleted yet.
		database.transaction(object : TrackDatabaseTransaction {
			override fun execute(db: DatabaseWrapper): Boolean {
				val options = QueryOptions(selection = "sequence_id=0 OR sequence_id IS NULL")
				db.query(options, BalanceCompleteness::class.java)?.forEach {
					val cv = ContentValues().apply {
						put("sequence_id", UUID.randomUUID().toString())
					}
					// The update is keyed on event_time plus the open condition, so rows already
					// stamped for the same event_time keep their ids. A later addCreateNum for
					// that time finds no open row and inserts a new one.
					db.update(cv, "event_time=${it.eventTime} AND (sequence_id=0 OR sequence_id IS NULL)", BalanceCompleteness::class.java)
				}
				list = db.query(QueryOptions(selection = "sequence_id!=0 AND sequence_id IS NOT NULL"), BalanceCompleteness::class.java)
				return true
			}
		})
		// The returned list is set inside the transaction callback. It stays null if the final
		// query never assigns it.
		return list
	}

	/**
	 * Uses the same stamping and reading as getCompletenessList, applied to
	 * BalanceRealtimeCompleteness rows.
	 */
	override fun getRealtimeCompletenessList(): List<BalanceRealtimeCompleteness>? {
		var list: List<BalanceRealtimeCompleteness>? = null
		database.transaction(object : TrackDatabaseTransaction {
			override fun execute(db: DatabaseWrapper): Boolean {
				val options = QueryOptions(selection = "sequence_id=0 OR sequence_id IS NULL")
				db.query(options, BalanceRealtimeCompleteness::class.java)?.forEach {
					val cv = ContentValues().apply {
						put("sequence_id", UUID.randomUUID().toString())
					}
					db.update(cv, "event_time=${it.eventTime} AND (sequence_id=0 OR sequence_id IS NULL)", BalanceRealtimeCompleteness::class.java)
				}
				list = db.query(QueryOptions(selection = "sequence_id!=0 AND sequence_id IS NOT NULL"), BalanceRealtimeCompleteness::class.java)
				return true
			}
		})
		return list
	}

	/**
	 * Uses the same stamping and reading as getCompletenessList, applied to
	 * BalanceHashCompleteness rows.
	 */
	override fun getHashCompletenessList(): List<BalanceHashCompleteness>? {
		var list: List<BalanceHashCompleteness>? = null
		database.transaction(object : TrackDatabaseTransaction {
			override fun execute(db: DatabaseWrapper): Boolean {
				val options = QueryOptions(selection = "sequence_id=0 OR sequence_id IS NULL")
				db.query(options, BalanceHashCompleteness::class.java)?.forEach {
					val cv = ContentValues().apply {
						put("sequence_id", UUID.randomUUID().toString())
					}
					db.update(cv, "event_time=${it.eventTime} AND (sequence_id=0 OR sequence_id IS NULL)", BalanceHashCompleteness::class.java)
				}
				list = db.query(QueryOptions(selection = "sequence_id!=0 AND sequence_id IS NOT NULL"), BalanceHashCompleteness::class.java)
				return true
			}
		})
		return list
	}

	/**
	 * The table is chosen from each event's runtime class, and sequenceId is quoted as text. Each
	 * delete catches its own failure, so the remaining events are still processed. A null list
	 * deletes nothing but still logs the success line.
	 */
	override fun removeBalanceList(list: List<TrackEvent>?) {
		list?.forEach {
			kotlin.runCatching {
				database.delete("event_time=${it.eventTime} AND sequence_id='${it.sequenceId}'", it::class.java)
			}.onFailure {
				getLogger().error(TAG, "appId=[$appId] remove exception:$it")
			}
		}
		getLogger().info(TAG, "appId=[$appId] remove success")
	}

	override fun cleanOverdueBalance() {
		// The deletion runs when ConfigLoader invokes the callback, not during this call. For
		// example, currentTime 1,000,000,000 gives a cutoff of 395,200,000, and both open and
		// stamped rows below the cutoff are removed.
		ConfigLoader.schedule { currentTime: Long, _: Int ->
			getLogger().info(TAG, "appId=[$appId] start clean overdue balance data...")
			kotlin.runCatching {
				database.execSQL("DELETE FROM balance_completeness WHERE event_time<${currentTime - WEEK}")
				database.execSQL("DELETE FROM balance_realtime_completeness WHERE event_time<${currentTime - WEEK}")
				database.execSQL("DELETE FROM balance_hash_completeness WHERE event_time<${currentTime - WEEK}")
				getLogger().info(TAG, "appId=[$appId] clean overdue balance data success")
			}.onFailure {
				getLogger().error(TAG, "appId=[$appId] clean overdue balance data exception:$it")
			}
		}
	}

}
