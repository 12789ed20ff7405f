/*
 * Installs queued app packages one at a time on a background coroutine, while keeping a list of
 * the same tasks with status codes for display. enqueue and enqueueAll put each task into a
 * bounded blocking queue and into pendingTasks. startWorker starts a loop that waits on the queue,
 * finds the matching list entry by file path and installs it through the engine client. Callers
 * and the worker lock on pendingTasks, and each change is reported to the optional listener, with
 * install progress sent on the main dispatcher.
 */
package com.galtator.virtual.manager

import com.galtator.logger.Logger
import com.galtator.virtual.ktx.vmEngineClient
import com.galtator.virtual.model.InstallQueueInfo
import com.galtator.virtual.release.ReleaseLogger
import java.util.concurrent.ArrayBlockingQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object AppInstallQueue {

  private val TAG = "VmAppInstaller"
  private val pendingTasks = ArrayList<InstallQueueInfo>()
  /**
   * Capacity is 100, so once 100 tasks are waiting, offer returns false and enqueueAll marks the
   * task failed but still lists it.
   */
  private val queue = ArrayBlockingQueue<InstallQueueInfo>(100)
  private var installJob: Job? = null
  private var listener: InstallListener? = null

  /**
   * Returns the live list rather than a copy, so the worker may change it while a caller reads it.
   */
  fun getTasks(): ArrayList<InstallQueueInfo> {
    return pendingTasks
  }

  fun clearAll() {
    synchronized(pendingTasks) {
      queue.clear()
      pendingTasks.clear()
    }
    listener?.onQueueCleared()
  }

  /**
   * Removes the task only from the list, by equality, and leaves it in the queue; the worker later
   * skips it unless another listed task has the same file path.
   */
  fun removeTask(failure: InstallQueueInfo, index: Int) {
    val size = queue.size
    try {
      synchronized(pendingTasks) { pendingTasks.remove(failure) }
    } catch (e: Exception) {
      e.printStackTrace()
    }
    listener?.onTaskRemoved(pendingTasks, index)
    Logger.info("$TAG request install app ${size} -> queue = ${queue.size} tasks = ${pendingTasks.size}")
  }

  fun enqueue(info: InstallQueueInfo) = enqueueAll(listOf(info))

  fun enqueueAll(infos: List<InstallQueueInfo>) {
    val size = queue.size
    try {
      synchronized(pendingTasks) {
        infos.forEach {
          // 2: queued; 4: failed when the queue is full and does not take it
          it.status = if (queue.offer(it)) 2 else 4
          // new tasks go before the first failed one (status 4)
          val index = pendingTasks.indexOfFirst { it.status == 4 }
          if (index >= 0) {
            pendingTasks.add(index, it)
          } else {
            pendingTasks.add(it)
          }
        }
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
    listener?.onEnqueued(pendingTasks)
    Logger.info("$TAG request install app ${size} -> queue = ${queue.size} tasks = ${pendingTasks.size}")
  }

  private suspend fun installAt(index: Int, task: InstallQueueInfo) {
    val packageName = task.packageName
    try {
      val filepath = task.filepath
      Logger.info("$TAG start install app [${packageName}] $filepath")

      val sizeBefore = pendingTasks.size
      // 3: installing
      task.status = 3
      withContext(Dispatchers.Main) {
        listener?.onTaskStatusChanged(pendingTasks, task, index)
      }

      val result = vmEngineClient()?.install(filepath)
      Logger.info("$TAG start install app [${packageName}] $result")

      if (result != null && result.isSucceed) {
        // Counts the entries visited, so it ends at the position of the removed entry.
        var finishIndex = -1
        synchronized(pendingTasks) {
          val iterator = pendingTasks.iterator()
          while (iterator.hasNext()) {
            finishIndex++
            if (iterator.next().filepath == task.filepath) {
              iterator.remove()
              break
            }
          }
        }
        Logger.info("$TAG start install app [${packageName}] succeed, queue = ${queue.size}, task = [${sizeBefore} -> ${pendingTasks.size}]")
        withContext(Dispatchers.Main) {
          listener?.onTaskFinished(pendingTasks, finishIndex)
        }
      } else {
        // Throwing sends both an engine failure and a missing client into the catch, so the task
        // is marked 4 and stays in the list.
        throw Exception(result?.message ?: "install app failed")
      }
    } catch (e: Exception) {
      // 4: failed
      task.status = 4
      withContext(Dispatchers.Main) {
        listener?.onTaskStatusChanged(pendingTasks, task, index)
      }
      val message = "$TAG start install app [${packageName}] failed, queue = ${queue.size}, task = ${pendingTasks.size}, ${e.message}"
      Logger.error(message, e)
      ReleaseLogger.record(e)
    }
  }

  fun isQueued(packageName: String): Boolean {
    return queue.any { it.packageName == packageName }
  }

  private fun takeNext(): InstallQueueInfo? {
    return runCatching {
      // take blocks until a task arrives; the return leaves takeNext directly, and an exception
      // thrown while waiting is caught by runCatching and becomes null.
      return queue.take()
    }.getOrNull()
  }

  fun setListener(listener: InstallListener?) {
    this.listener = listener
  }

  fun startWorker() {
    // A second call while the loop is running does nothing, so only one worker installs at a time.
    if (installJob?.isActive == true) return
    installJob = CoroutineScope(Dispatchers.Default).launch {
      while (true) {
        val task = takeNext()
        if (task != null) {
          // The task at the index is read under the same lock, so a removal in between can't shift it.
          val (index, found) = synchronized(pendingTasks) {
            pendingTasks.indexOfFirst { it.filepath == task.filepath }.let { it to pendingTasks.getOrNull(it) }
          }
          // A task removed from the list after it was queued is dropped here without being
          // installed.
          if (found != null) {
            installAt(index, found)
          }
        }
      }
    }
  }

  interface InstallListener {
    fun onEnqueued(tasks: ArrayList<InstallQueueInfo>)
    fun onTaskStatusChanged(tasks: ArrayList<InstallQueueInfo>, task: InstallQueueInfo?, index: Int)
    fun onTaskFinished(tasks: ArrayList<InstallQueueInfo>, index: Int)
    fun onTaskRemoved(tasks: ArrayList<InstallQueueInfo>, index: Int)
    fun onQueueCleared()
  }
}
