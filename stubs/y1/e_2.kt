// Stands in for kotlinx.coroutines' dispatcher type.
package y1

typealias e_2 = kotlinx.coroutines.CoroutineDispatcher
